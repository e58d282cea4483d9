import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class multrix extends MIDlet{
	public SSCanvas screen=null;
	
	public void startApp()
	{
		// A later startApp after a pause keeps the canvas and its thread.
		if(screen==null)
		{
			SSCanvas.midlet=this;
			screen=new SSCanvas();
			Display.getDisplay(this).setCurrent(screen);
			new Thread(screen).start();
		}
	}
	
	public void pauseApp()
	{
	}
	
	public void destroyApp(boolean unconditional)
	{
	}
	
	public void PeticionSalir()
	{
		destroyApp(false);
		notifyDestroyed();
	}
}
