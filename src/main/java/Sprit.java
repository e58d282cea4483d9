import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprit{
	public int x=0;
	public int y=0;
	public int fila=0; //fila del tablero
	public int colu=0; //columna del tablero
	public int color=0; //1..7
	Image frames[];
	
	public Sprit(int num_frames)
	{
		// Frames are numbered from 1, as the callers use them.
		frames=new Image[num_frames+1];
	}
	
	public void addFrame(int frame, String path)
	{
		try{frames[frame]=Image.createImage(path);}
		catch(Exception e){System.out.println(e);}
	}
	
	public void draw(Graphics g)
	{
		// x,y is the centre of the picture.
		g.drawImage(frames[1], x, y, Graphics.HCENTER|Graphics.VCENTER);
	}
}
