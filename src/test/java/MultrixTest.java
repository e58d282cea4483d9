import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The game runs in MicroEmulator inside this JVM, and the tests named a_ to z_ press its keys in that
// order. The others drive a canvas of their own one frame at a time, as run does.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MultrixTest
{
	static multrix midlet;
	static SSCanvas juego;
	static Graphics g;
	
	@BeforeClass
	public static void arrancar()
	{
		Headless.main(new String[]{"--rms","memory","--appclassloader","system","multrix"});
		midlet=(multrix)MIDletBridge.getCurrentMIDlet();
		esperar(() -> Display.getDisplay(midlet).getCurrent()!=null);
		juego=(SSCanvas)Display.getDisplay(midlet).getCurrent();
		g=Image.createImage(240,320).getGraphics();
	}
	
	static void esperar(BooleanSupplier condicion)
	{
		long fin=System.currentTimeMillis()+5000;
		while(!condicion.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis()<fin);
			Thread.yield();
		}
	}
	
	// Presses and releases a key through the phone's event queue, then waits for a frame to take it.
	static void pulsar(int accion)
	{
		int k=juego.getKeyCode(accion);
		DisplayAccess pantalla=MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		pantalla.keyPressed(k);
		pantalla.keyReleased(k);
		boolean hecho[]={false};
		Display.getDisplay(midlet).callSerially(() -> hecho[0]=true);
		esperar(() -> hecho[0] && juego.up+juego.down+juego.left+juego.right+juego.tecla5==0);
	}
	
	static void elegir(int entrada)
	{
		assertEquals(59, juego.fase);
		for(int i=0;i<6 && juego.posicion_indicador2!=entrada;i++)
		{pulsar(juego.posicion_indicador2<entrada?Canvas.DOWN:Canvas.UP);}
		pulsar(Canvas.FIRE);
	}
	
	// A canvas in fase 1 with an empty board and the first block waiting above it.
	static SSCanvas partida()
	{
		SSCanvas c=new SSCanvas();
		c.fase=1;
		c.tiempoviejo=System.currentTimeMillis()+60000;
		return c;
	}
	
	static void poner(SSCanvas c, int b, int fila, int colu, int color)
	{
		c.bloque[b].fila=fila;
		c.bloque[b].colu=colu;
		c.bloque[b].color=color;
		c.matriz[fila][colu]=b;
	}
	
	@Test
	public void a_intro()
	{
		assertEquals(58, juego.fase);
		esperar(() -> juego.fase==59);
		SSCanvas c=new SSCanvas();
		c.tecla5=1;
		c.paint(g);
		assertEquals(59, c.fase);
	}
	
	@Test
	public void b_menu()
	{
		pulsar(Canvas.UP);
		assertEquals(15, juego.posicion_indicador2);
		for(int i=1;i<=6;i++){pulsar(Canvas.DOWN);}
		assertEquals(115, juego.posicion_indicador2);
		pulsar(Canvas.UP);
		assertEquals(95, juego.posicion_indicador2);
	}
	
	@Test
	public void c_ayuda()
	{
		elegir(55);
		assertEquals(60, juego.fase);
		pulsar(Canvas.UP);
		assertEquals(2, juego.altura_instrucciones);
		for(int i=1;i<=14;i++){pulsar(Canvas.DOWN);}
		assertEquals(-130, juego.altura_instrucciones);
		pulsar(Canvas.FIRE);
		assertEquals(59, juego.fase);
	}
	
	@Test
	public void d_creditos()
	{
		elegir(75);
		assertEquals(61, juego.fase);
		pulsar(Canvas.FIRE);
		assertEquals(59, juego.fase);
	}
	
	@Test
	public void e_records()
	{
		SSCanvas c=new SSCanvas();
		c.recor=new int[]{0,90,70,50,40,30,20,10,5,0};
		c.escribir();
		elegir(95);
		assertEquals(64, juego.fase);
		assertArrayEquals(c.recor, juego.recor);
		pulsar(Canvas.FIRE);
		assertEquals(59, juego.fase);
	}
	
	@Test
	public void f_sonido()
	{
		assertEquals(Player.STARTED, juego.player.getState());
		elegir(35);
		assertEquals(0, juego.sonidoon);
		assertEquals(Player.PREFETCHED, juego.player.getState());
		pulsar(Canvas.FIRE);
		assertEquals(1, juego.sonidoon);
		pulsar(Canvas.FIRE);
		assertEquals(2, juego.sonidoon);
		assertEquals(Player.STARTED, juego.player.getState());
	}
	
	@Test
	public void g_jugar_y_volver_al_menu()
	{
		elegir(15);
		assertEquals(1, juego.fase);
		esperar(() -> juego.bloque[1].fila==1);
		for(int i=1;i<=4;i++){pulsar(Canvas.LEFT);}
		assertEquals(1, juego.bloque[1].colu);
		juego.keyPressed(juego.getKeyCode(Canvas.DOWN));
		esperar(() -> juego.bloque_activo==2);
		juego.keyReleased(juego.getKeyCode(Canvas.DOWN));
		assertEquals(1, juego.matriz[10][1]);
		pulsar(Canvas.FIRE);
		assertEquals(59, juego.fase);
		elegir(15);
		assertEquals(1, juego.fase);
		assertEquals(1, juego.matriz[10][1]);
	}
	
	@Test
	public void z_salir()
	{
		pulsar(Canvas.FIRE);
		elegir(115);
		esperar(() -> MIDletBridge.getCurrentMIDlet()!=midlet);
	}
	
	@Test
	public void caida_y_giro()
	{
		SSCanvas c=partida();
		c.tipo=2;
		c.bloque[1].fila=5;
		c.bloque[1].colu=7;
		c.bloque[2].fila=4;
		c.bloque[2].colu=7;
		c.tiempoviejo=0;
		c.principal();
		assertEquals(6, c.bloque[1].fila);
		assertEquals(5, c.bloque[2].fila);
		c.principal();
		assertEquals(6, c.bloque[1].fila);
		// Against the wall the pair does not turn, nor shift into a block. One column in, each quarter
		// turn waits while a block fills the cell the partner would take.
		c.up=1;
		c.principal();
		assertEquals(1, c.posicion);
		c.left=1;
		c.principal();
		c.matriz[6][7]=9;
		c.right=1;
		c.principal();
		assertEquals(6, c.bloque[1].colu);
		int posiciones[]={1,2,3,4,1};
		int filas[]={6,7,6,5};
		int colus[]={7,6,5,6};
		for(int i=0;i<4;i++)
		{
			c.matriz[filas[i]][colus[i]]=9;
			c.up=1;
			c.principal();
			assertEquals(posiciones[i], c.posicion);
			c.matriz[filas[i]][colus[i]]=0;
			c.up=1;
			c.principal();
			assertEquals(posiciones[i+1], c.posicion);
			assertEquals(filas[i], c.bloque[2].fila);
			assertEquals(colus[i], c.bloque[2].colu);
		}
	}
	
	@Test
	public void limpiar_y_puntuar()
	{
		SSCanvas c=partida();
		c.sonidoon=1;
		boolean sonado[]={false};
		c.player2.addPlayerListener((p, evento, dato) -> sonado[0]=true);
		// An orange L in the corner and an L of colour 5 on the right border go; the pair of colour 3
		// and the block that only touches it by a corner stay.
		poner(c, 1, 10, 1, 6);
		poner(c, 2, 9, 1, 6);
		poner(c, 3, 10, 2, 6);
		poner(c, 4, 9, 2, 2);
		poner(c, 5, 9, 7, 5);
		poner(c, 6, 8, 7, 5);
		poner(c, 7, 8, 6, 5);
		poner(c, 8, 10, 6, 3);
		poner(c, 9, 10, 7, 3);
		poner(c, 10, 9, 5, 3);
		poner(c, 11, 10, 5, 1);
		c.bloque_activo=12;
		c.bloques_caidos=11;
		c.tiempo2=13;
		c.principal();
		assertEquals(3*2+3, c.points);
		assertEquals(0, c.matriz[9][1]+c.matriz[10][1]+c.matriz[9][2]+c.matriz[8][6]+c.matriz[8][7]+c.matriz[9][7]);
		assertEquals(4, c.matriz[10][2]);
		assertEquals(8, c.matriz[10][6]);
		assertEquals(9, c.matriz[10][7]);
		assertEquals(10, c.matriz[9][5]);
		assertEquals(5, c.tembleque);
		esperar(() -> sonado[0]);
	}
	
	@Test
	public void fin_de_nivel()
	{
		SSCanvas c=partida();
		poner(c, 1, 10, 1, 1);
		c.bloque_activo=86;
		c.principal();
		assertEquals(3, c.fase);
		c.tiempo_mensaje-=2001;
		c.paint(g);
		assertEquals(0, c.fase);
		c.reiniciar();
		assertEquals(1, c.fase);
		assertEquals(2, c.level);
		assertEquals(450, c.dificultad);
		assertEquals(1, c.bloque_activo);
		assertEquals(0, c.matriz[10][1]);
	}
	
	@Test
	public void intervalo_por_nivel()
	{
		SSCanvas c=new SSCanvas();
		c.level=0;
		c.dificultad=500;
		int esperados[]={450,400,350,300,250,200,250,200,250,200,250,200,160,160};
		for(int i=0;i<esperados.length;i++)
		{
			c.reiniciar();
			assertEquals(i+1, c.level);
			assertEquals(esperados[i], c.dificultad);
		}
	}
	
	@Test
	public void fin_de_partida_y_records()
	{
		SSCanvas c=partida();
		c.recor=new int[]{0,90,70,50,40,30,20,10,5,0};
		c.escribir();
		poner(c, 9, 2, 4, 1);
		c.bloque[1].fila=1;
		c.bloque[1].colu=4;
		c.tiempoviejo=0;
		c.principal();
		assertEquals(2, c.fase);
		// The score goes above an equal one, and the lowest drops off.
		c.points=50;
		c.level=3;
		c.tiempo_mensaje-=2001;
		c.paint(g);
		assertEquals(0, c.fase);
		int tabla[]={0,90,70,50,50,40,30,20,10,0};
		SSCanvas otro=new SSCanvas();
		otro.leer();
		assertArrayEquals(tabla, otro.recor);
		c.reiniciar();
		assertEquals(1, c.level);
		assertEquals(0, c.points);
		// A score below the whole table leaves it as it is.
		c.fase=2;
		c.points=1;
		c.paint(g);
		otro.leer();
		assertArrayEquals(tabla, otro.recor);
	}
}
