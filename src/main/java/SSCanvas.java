/*
 * Runs a falling-block colour-matching game on a MIDP canvas: blocks drop alone or in pairs into a
 * 10-by-7 grid, and groups of three or more same-coloured blocks touching side by side or
 * vertically are cleared for points. A thread in run calls reiniciar and principal for the play
 * phases and then repaints. paint both draws and drives every other screen (splash, menu, help,
 * credits, records, game over, level done) by reading key flags and changing fase. keyPressed and
 * keyReleased only set flags that principal or paint consume, and principal shares its lock with
 * keyPressed. Landed blocks live in matriz as bloque indices, matriz2 marks one flood-fill group
 * at a time, and the eight best scores persist in a record store through leer and escribir.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SSCanvas extends Canvas implements Runnable{
	public int borra1=0;
	public int borra2=0;
	/**
	 * run calls PeticionSalir on it after the main loop ends, so it must be assigned before the
	 * thread starts.
	 */
	static multrix midlet;
	public int gh=320; //alto de la pantalla
	public int gw=240; //ancho de la pantalla
	/**
	 * One-shot flags raised by keyPressed and consumed by principal or by the menu and help code
	 * in paint; down2 instead stays 1 while the down key is held.
	 */
	public int left;
	public int right;
	public int up;
	public int down;
	public int down2;
	/**
	 * Select flag; each screen clears it after reading it, so one press acts once.
	 */
	public int tecla5=0;
	
	/**
	 * Frames counted in the current second; cuantos_frames_viejo keeps the count of the last full
	 * second.
	 */
	int cuantos_frames=0;
	int cuantos_frames_viejo=0;
	
	long tiempo=0;
	/**
	 * Time of the last fall step. tiempoviejo2 times the frame counter and tiempoviejo3 the splash
	 * screen.
	 */
	long tiempoviejo=System.currentTimeMillis();
	long tiempoviejo2=System.currentTimeMillis();
	long tiempoviejo3=System.currentTimeMillis();
	
	
	/**
	 * Makes the splash screen take its start time only on its first paint.
	 */
	public int iniciarfondo57=0;
	
	/**
	 * The level ends once bloque_activo is within four of this, which keeps the preview indices,
	 * up to bloque_activo+3, inside the array.
	 */
	public int bloques_totales=90;
	public int bloque_activo=1; // es el primero que empieza, 2.. los guarda en el vector
	public int bloque_activo_viejo=1;
	public int tipo=1; // 1 es un bloque, 2 es dos bloques
	public int tipofuturo=1;
	/**
	 * For a pair, where block bloque_activo+1 sits around bloque_activo: 1 above, 2 right, 3
	 * below, 4 left.
	 */
	public int posicion=1; // vale 1,2,3,4
	/**
	 * Index 0 is never a block because matriz uses 0 for an empty cell; each index is used once
	 * per level, in falling order.
	 */
	public Sprit bloque[]=new Sprit[bloques_totales+1];
	
	public int num_filas=10;
	public int num_columnas=7;
	/**
	 * Both grids have a zero border at index 0 and at num_filas+1 / num_columnas+1, so the
	 * neighbour checks can read one cell past the playing area without a bounds test. Only a pair
	 * landing at game over writes row 0, and reiniciar clears it. Cells hold a bloque index, and 0
	 * means empty.
	 */
	public int matriz[][]=new int[num_filas+2][num_columnas+2]; // es lo ocupado
	/**
	 * Cleared before the next origin is tried, so it only ever holds one group.
	 */
	public int matriz2[][]=new int[num_filas+2][num_columnas+2]; // temporal
	
	public int explosion=0; // hay explosion de bloques?
	
	/**
	 * Cell size in pixels; a block's centre is colu*23-11, and likewise for the row, since 23/2
	 * rounds down to 11.
	 */
	public int anchopieza=23;
	
	
	/**
	 * Reloaded for each screen: splash image, menu background, or the current level's background.
	 */
	public Sprit fondo=new Sprit(1);
	public Sprit fondoabajo=new Sprit(1);
	public Sprit panel=new Sprit(1);
	
	public int points=0;
	/**
	 * Shake countdown: set to 6 on a clear, it moves blocks up for three frames and down for
	 * three, so they end where they started.
	 */
	public int tembleque=0;
	
	public int level=1;
	
	/**
	 * Origin cell of the current flood fill; the comprobar_* methods compare each cell's colour
	 * with the block at (ii,jj).
	 */
	public int ii=0;//son variables globales
	public int jj=0;//son variables globales
	/**
	 * Same-coloured cells the flood fill reached from the origin, origin excluded; 2 or more means
	 * a group of at least three.
	 */
	public int num_iguales;
	public int num_iguales1;
	public int num_iguales2;
	
	/**
	 * Frame countdown set to 50 when a piece lands; matches are scanned while it is positive and a
	 * multiple of 12, that is at 48, 36, 24 and 12.
	 */
	public int tiempo2=0;
	
	/**
	 * Screen state: 0 restart level, 1 play, 2 game over, 3 level done, 58 splash, 59 menu, 60
	 * help, 61 credits, 64 records.
	 */
	public int fase=58; //fase 58 es la de la foto inicial
	/**
	 * Screen the help page returns to.
	 */
	public int fasevieja=59;
	/**
	 * Start of the game over or level done banner; both last 2000 ms.
	 */
	public long tiempo_mensaje=0;
	
	/**
	 * Which level background is shown, 1 to 6; reiniciar advances it and the menu's PLAY reloads
	 * the matching image.
	 */
	public int fondo_activo=1;
	public int posicion_indicador=55;
	/**
	 * Menu cursor y, one of 15, 35 ... 115, equal to the drawing row of the selected item.
	 */
	public int posicion_indicador2=15;
	public int idioma=1;
	public int sonidoon=2;//0 sound off, 1 sound on, 2 music on
	public int pedirsalir=0;
	/**
	 * Scroll offset of the help text, kept between -130 and 2.
	 */
	public int altura_instrucciones=2;
	/**
	 * Milliseconds between fall steps; starts at 500 and reiniciar changes it each level.
	 */
	public int dificultad=500;
	
	RecordStore rs=null;
	/**
	 * Record store holding the eight best scores as a single record.
	 */
	static final String BD="datos";
	public int record1;
	/**
	 * Best scores in descending order at indices 1 to 8; 0 and 9 are not used.
	 */
	public int recor[]=new int[10];
	/**
	 * Colour drawn at the first key press of the current piece, 0 until then; cambio gives it to
	 * the first block of the new preview piece.
	 */
	public int numero_aleatorio=0;
	/**
	 * Number of landed blocks, indices 1 to bloque_activo-1; the fall after a clear walks only
	 * these.
	 */
	public int bloques_caidos=0;
	public Player player; //musica
	public Player player2; //sonido
	// One generator for the whole game: each new Random is seeded from the clock on a phone, so
	// several made in the same millisecond would give the same values.
	Random generador=new Random();
	
	
	/**
	 * Colours every block up front with rand(1,7) and loads its image, parks all of them off the
	 * board, zeroes the playing area and starts the music; the effect player is only created here.
	 */
	public SSCanvas()
	{
		setFullScreenMode(true);
		for(int i=1;i<=bloques_totales;i++)
		{bloque[i]=new Sprit(1);}
		
		for(int i=1;i<=bloques_totales;i++)
		{
			int cual=rand(1,7);
			bloque[i].color=cual;
			if(cual==1){bloque[i].addFrame(1,"/bloque1.png");}
			if(cual==2){bloque[i].addFrame(1,"/bloque2.png");}
			if(cual==3){bloque[i].addFrame(1,"/bloque3.png");}
			if(cual==4){bloque[i].addFrame(1,"/bloque4.png");}
			if(cual==5){bloque[i].addFrame(1,"/bloque5.png");}
			if(cual==6){bloque[i].addFrame(1,"/bloque6.png");}
			if(cual==7){bloque[i].addFrame(1,"/bloque7.png");}
			// fila -2 keeps the first block hidden for its first fall steps, since paint draws
			// only rows above 0.
			bloque[i].x=-20;
			bloque[i].fila=-2;
			bloque[i].colu=4;
		}
		for(int i=1;i<=num_filas;i++)
		{
			for(int j=1;j<=num_columnas;j++)
			{
				matriz[i][j]=0;
				matriz2[i][j]=0;
			}
		}
		// Ranks 1 to 8 start at zero; leer overwrites them when a store exists.
		for(int i=1;i<=8;i++)
		{recor[i]=0;}
		fondo.addFrame(1,"/intro.png");
		fondo.x=gw/2;
		fondo.y=gh/2;
		fondoabajo.addFrame(1,"/fondoabajo.png");
		fondoabajo.x=gw/2;
		fondoabajo.y=gh-40;
		
		panel.addFrame(1,"/panel.png");
		panel.x=gw/2;
		panel.y=gw/2;
		
		try
		{
			player=Manager.createPlayer(this.getClass().getResourceAsStream("/cancion.mid"),"audio/midi");
			// A loop count of -1 repeats the music until stopped.
			player.setLoopCount(-1);
			player.start();
		}
		catch(Exception e)
		{new Alert("Error", "No se pudo reproducir el sonido.", null, AlertType.ERROR).setTimeout(Alert.FOREVER);}
		
		try
		{
			player2=Manager.createPlayer(this.getClass().getResourceAsStream("/sonido.wav"),"audio/x-wav");
		}
		catch(Exception e)
		{new Alert("Error", "No se pudo reproducir el sonido.", null, AlertType.ERROR).setTimeout(Alert.FOREVER);}
	}

	
	/**
	 * Only the restart and play phases have logic here; every other screen advances inside paint,
	 * and serviceRepaints waits for paint before the next pass.
	 */
	public void run()
	{
		//bucle principal
		while(pedirsalir!=1)
		{
			if(fase==0){reiniciar();}
			if(fase==1){principal();} //es partida
		   repaint();
		   serviceRepaints();
		}
		// Reached once the menu's EXIT has set pedirsalir.
		midlet.PeticionSalir();
	}
	
	
	/**
	 * Sets up the next level: resets piece state, raises level, shortens the fall interval, parks
	 * all blocks and cycles the background. Example from level 1 at 500 ms: 450, 400 ... 200 at
	 * level 7; level 8 takes the first branch (300) and then loses 50, giving 250, so levels 8 to
	 * 12 alternate 250 and 200, and from 13 on it stays 160.
	 */
	void reiniciar()
	{
	  tiempoviejo=System.currentTimeMillis();
	  bloque_activo=1;
	  bloque_activo_viejo=1;
	   tipo=1; // 1 es un bloque, 2 es dos bloques
	   tipofuturo=1;
	   posicion=1; // vale 1,2,3,4
	   explosion=0;
	   tembleque=0;
	   level++;
	   if(dificultad<=200 && level<13){dificultad=300;}
	   if(dificultad>200){dificultad=dificultad-50;}
	   if(level>=13){dificultad=160;}
	   
	   ii=0;
	   jj=0;
	   num_iguales=0;
	   tiempo2=0;
		for(int i=1;i<=bloques_totales;i++)
		{
			bloque[i].x=-20;
			bloque[i].fila=-2;
			bloque[i].colu=4;
		}
		for(int i=0;i<=num_filas;i++)
		{
			for(int j=1;j<=num_columnas;j++)
			{
				matriz[i][j]=0;
				matriz2[i][j]=0;
			}
		}
		
		// Each branch loads the next image and advances fondo_activo, wrapping 6 to 1; after a
		// game over fondo_activo is 6, so play restarts on the first background.
		if(fondo_activo==6){fondo.addFrame(1,"/montan.png");fondo_activo=1;}
		else if(fondo_activo==1){fondo.addFrame(1,"/espacio.png");fondo_activo=2;}
		else if(fondo_activo==2){fondo.addFrame(1,"/estrellas.png");fondo_activo=3;}
		else if(fondo_activo==3){fondo.addFrame(1,"/new.png");fondo_activo=4;}
		else if(fondo_activo==4){fondo.addFrame(1,"/desierto.png");fondo_activo=5;}
		else if(fondo_activo==5){fondo.addFrame(1,"/mar.png");fondo_activo=6;}
		
		fase=1;
	}
	
	/**
	 * One play frame, in order: moves and rotation, clearing one-shot keys, a fall step once
	 * dificultad ms have passed (landing calls cambio), match scans, the fall into gaps after a
	 * clear, shake and layout, frame count, then level end and menu checks.
	 */
	synchronized void principal()
	{
		//1)mover el bloque 2)ver si se baja 3)cambiar de bloque 4)ver si cae
		// si se rota, si se puede hacer ese movimiento lo hago........
		if(tipo==1)
		{
			// Moves also work at or above row 0, where hay_izquierda and hay_derecha report
			// nothing.
			if(left==1 && bloque[bloque_activo].colu>1 && hay_izquierda(bloque_activo)==0){bloque[bloque_activo].colu--;}
			if(right==1 && bloque[bloque_activo].colu<num_columnas && hay_derecha(bloque_activo)==0){bloque[bloque_activo].colu++;}
		}
		if(tipo==2)
		{
			// A pair shifts only if both blocks can, so it never splits or slides into a landed
			// block.
			if(left==1 && bloque[bloque_activo].colu>1 && hay_izquierda(bloque_activo)==0 && bloque[bloque_activo+1].colu>1 && hay_izquierda(bloque_activo+1)==0)
			{
				bloque[bloque_activo].colu--;
				bloque[bloque_activo+1].colu--;
			}
			
			if(right==1 && bloque[bloque_activo].colu<num_columnas && hay_derecha(bloque_activo)==0 && bloque[bloque_activo+1].colu<num_columnas && hay_derecha(bloque_activo+1)==0)
			{
				bloque[bloque_activo].colu++;
				bloque[bloque_activo+1].colu++;
			}
			
			// Each press swings the second block a quarter turn clockwise around the first, after
			// testing the target cell beside the first block.
			if(up==1)
			{
				if(posicion==1)
				{if(bloque[bloque_activo+1].colu<num_columnas && hay_derecha(bloque_activo)==0){posicion=2;bloque[bloque_activo+1].fila++;bloque[bloque_activo+1].colu++;}}
				else
				if(posicion==2)
				{if(bloque[bloque_activo+1].fila<num_filas && hay_debajo(bloque_activo)==0){posicion=3;bloque[bloque_activo+1].fila++;bloque[bloque_activo+1].colu--;}}
				else
				if(posicion==3)
				{if(bloque[bloque_activo+1].colu>1 && hay_izquierda(bloque_activo)==0){posicion=4;bloque[bloque_activo+1].fila--;bloque[bloque_activo+1].colu--;}}
				else	
			  if(posicion==4){if(hay_encima(bloque_activo)==0){posicion=1;bloque[bloque_activo+1].fila--;bloque[bloque_activo+1].colu++;}}			
			}
		}
		// Each frame the key is held brings the next fall step 450 ms closer.
		if(down2==1){tiempoviejo=tiempoviejo-450;}
		
		// Drawn once per piece, at its first left, right, up or down press, and kept until cambio
		// uses it.
		if((left==1 || right==1 || down==1 || up==1) && numero_aleatorio==0)
		{
			numero_aleatorio=rand(1,7);
		}
		
		// These are cleared each frame so one press moves or rotates at most one step. down is
		// only cleared when a piece lands. keyPressed waits while principal runs, so no press is
		// cleared unseen.
		left=0;
	  right=0;
	  up=0;
	  //actualiza la caida de bloques cada "dificultad" ms
	  if(System.currentTimeMillis()>tiempoviejo+dificultad)
	  {
	  	tiempoviejo=System.currentTimeMillis();
	  	//mover la pieza un espacio hacia abajo:
	  	if(tipo==1)
			{
	  		if(bloque[bloque_activo].fila<num_filas && hay_debajo(bloque_activo)==0){bloque[bloque_activo].fila++;}
	  		else {cambio();}
	  	}
	  	if(tipo==2)
	  	{
	  		// The second block is tested first: if it is blocked the first stays put and the
	  		// second branch lands both; if it is free but the first is blocked, seguir stops the
	  		// second branch from acting on the new piece cambio has just made current. So a pair
	  		// always lands whole.
	  		boolean seguir=true;
	  		
  	  if(bloque[bloque_activo+1].fila<num_filas && hay_debajo(bloque_activo+1)==0)
  	  {
  	  	if(bloque[bloque_activo].fila<num_filas && hay_debajo(bloque_activo)==0){bloque[bloque_activo].fila++;}
	  		else {cambio();seguir=false;}
  	  }

  	  if(seguir)
  	  {
  	  	if(bloque[bloque_activo+1].fila<num_filas && hay_debajo(bloque_activo+1)==0){bloque[bloque_activo+1].fila++;}
	  		else {cambio();}
  	  }
	  	}
	  }
		
		//comprobar en la matriz si hay 3 o mas iguales juntas
		if(tiempo2>0){tiempo2--;}
		// Four scans follow each landing, with frames between them for the shake and the fall into
		// gaps, so groups formed by falling blocks are found on a later scan.
		if(tiempo2>0)
      {
      	if(tiempo2%12==0)
      	{
        	for(int i=1;i<=num_filas;i++)
    			{
    				for(int j=1;j<=num_columnas;j++)
      		  {
      		  	// Every occupied cell is tried as origin in turn, top row first.
      		  	num_iguales=0;
      		  	//primero mirar en los 4 lados de en un cubo fijado..
      		  	//si hay alguno igual....
      		  	ii=i;
      		  	jj=j;
      		  	if(matriz[i][j]>0)
      		  	{
      		  		// Marking the origin first stops the searches from returning to it, since they
      		  		// skip cells already marked.
      		  		matriz2[i][j]=1; //ESTE SE MIRA SIEMPRE!!! OJO!!!!!!
      		  		
      		  		// A search starts only at an occupied neighbour; the comprobar_* method itself
      		  		// decides whether the colour matches.
      		  		if(j<num_columnas && matriz[i][j+1]>0){comprobar_der(i,j+1);}
								if(j>1 && matriz[i][j-1]>0){comprobar_izq(i,j-1);}
								if(i>1 && matriz[i-1][j]>0){comprobar_up(i-1,j);}
								if(i<num_filas && matriz[i+1][j]>0){comprobar_down(i+1,j);}
      		  		
      		  		if(num_iguales>=2)
            		{	
            			//si hay tres o mas iguales, borrar los marcados en la matriz2
            			explosion=1;
      		  		
      		  			// Points are num_iguales+1, and colour 6 adds the same again: num_iguales
      		  			// 3 scores 4, or 8 in colour 6.
      		  			points=points+num_iguales+1;
      		  			if(bloque[matriz[i][j]].color==6){points=points+num_iguales+1;}
      		  			
      		  			for(int ai=1;ai<=num_filas;ai++)
    							{
    								for(int aj=1;aj<=num_columnas;aj++)
      		  			{
      		  				if(matriz2[ai][aj]>0)
      		  				{
	      		  	  		bloque[matriz[ai][aj]].fila=-42;//-42 = no mostrar
  	    						matriz2[ai][aj]=0;
    	  						matriz[ai][aj]=0;      
      		  				}
      		  			}
      		  			}
            		}
									else
									{
										//si hay menos de 3, poner todos los de la matriz2 a 0
      		  			for(int ai=1;ai<=num_filas;ai++)
    							{
    								// With no group, every mark is wiped so the next origin starts
    								// from an empty matriz2.
    								for(int aj=1;aj<=num_columnas;aj++)
      		  			{
      		  				matriz2[ai][aj]=0;
      		  			}
      		  			}
									}
									
      		  	}	
   	    	}
  	  	}
  		}
  	}
		//comprobar si explosion=1
	  if(explosion==1)
	  {
	  	tembleque=6;
	  	// Effects play only in mode 1; mode 2 plays just the music.
	  	if(sonidoon==1){try{player2.start();}catch(Exception e){}} //es sonido
	  	
	  	//bajar todos los bloques caidos todas las veces que haga falta
	  	for(int i3=1;i3<=3;i3++)
	  	{
	  	// Drops each landed block in index order until a block or the floor is below; a block
	  	// resting on one that drops later in the same sweep is left hanging, so the sweep runs
	  	// three times.
	  	for(int i1=1;i1<=bloques_caidos;i1++)
	  	{
	  		if(bloque[i1].fila>1)//si la fila es -42 no entrar 
	  		{
	  			while(hay_debajo(i1)==0 && bloque[i1].fila<num_filas)
	  			{
	  				// matriz follows each step, so the cell just left is free for the next block
	  				// in the sweep.
	  				matriz[bloque[i1].fila][bloque[i1].colu]=0;
	  					bloque[i1].fila++;
	  				matriz[bloque[i1].fila][bloque[i1].colu]=i1;
	  			}
	  		}
	  	}
	  	}
  	}
			
		explosion=0;//explosion evita que se borren filas en cada frame
		
		// Blocks 1 to bloque_activo move one pixel per frame: up while tembleque is 6 to 4, down
		// while 3 to 1.
		if(tembleque>0 && tembleque<=3){for(int i=1;i<=bloque_activo;i++){bloque[i].y++;}}
		if(tembleque>3){for(int i=1;i<=bloque_activo;i++){bloque[i].y--;}}
		if(tembleque>0){tembleque--;}
	  // With no shake, screen positions are rebuilt from the grid for landed blocks and the active
	  // piece; colu 4, fila 1 gives x 81, y 12.
	  if(tembleque==0){for(int i=1;i<bloque_activo+tipo;i++){bloque[i].x=bloque[i].colu*anchopieza-anchopieza/2;bloque[i].y=bloque[i].fila*anchopieza-anchopieza/2;}}
    
		//calcular los movimientos por segundo
	  cuantos_frames++;
	  
		if(System.currentTimeMillis()>tiempoviejo2+1000){tiempoviejo2=System.currentTimeMillis();cuantos_frames_viejo=cuantos_frames;cuantos_frames=0;}
		
		//final del nivel
		if(bloques_totales-bloque_activo<=4){fase=3;tiempo_mensaje=System.currentTimeMillis();}
		
		// The board is left as it is, so PLAY in the menu resumes the same game.
		if(tecla5==1){fase=59;tecla5=0;fondo.addFrame(1,"/fondo.png");fondo.x=gw/2;fondo.y=gh/2;} //sale a menu
	  
	}
	
	/**
	 * Lands the current piece: writes its blocks into matriz, flags game over if any stopped in
	 * row 1, moves bloque_activo past it, starts the match countdown, makes the preview piece
	 * current, picks the next preview size (a single block when rand(1,4) is 1, about one time in
	 * four), colours it, and places the new piece at row 0 with a pair's second block at row -1
	 * above.
	 */
	void cambio()
	{
	  if(tipo==1)
	  {
	  	//guardo la pieza en la matriz
			matriz[bloque[bloque_activo].fila][bloque[bloque_activo].colu]=bloque_activo;
			
			if(bloque[bloque_activo].fila==1){fase=2;tiempo_mensaje=System.currentTimeMillis();}
	  }
	  
	  if(tipo==2)
	  {
	  	matriz[bloque[bloque_activo].fila][bloque[bloque_activo].colu]=bloque_activo;
			matriz[bloque[bloque_activo+1].fila][bloque[bloque_activo+1].colu]=bloque_activo+1;
			
			if(bloque[bloque_activo].fila==1){fase=2;tiempo_mensaje=System.currentTimeMillis();}
			if(bloque[bloque_activo+1].fila==1){fase=2;tiempo_mensaje=System.currentTimeMillis();}
	  }
		
	  if(tipo==1){bloque_activo++;}//incremento el valor de bloque_activo al cambiar de bloque
	  if(tipo==2){bloque_activo=bloque_activo+2;}
	  bloques_caidos=bloque_activo-1;
	  // Clearing both stops a held fast fall from carrying over to the new piece.
	  down2=0;
	  down=0;
	  posicion=1;
	  tiempo2=50;
	  tipo=tipofuturo;
	  
	  if(rand(1,4)==1)
	  {tipofuturo=1;}
	  else
	  {tipofuturo=2;}
	  
	 	// Colours the new preview piece, which follows the now-current piece, replacing the
	 	// constructor's colours; bloque_activo 10, tipo 2, tipofuturo 2 colours blocks 12 and 13.
	 	for(int i=bloque_activo+tipo;i<bloque_activo+tipo+tipofuturo;i++)
	  {
	  	int cual;
	  	
	  	if(i==bloque_activo+tipo){if(numero_aleatorio>0){cual=numero_aleatorio;}else{cual=rand(1,7);}}
	  	else
	  	{cual=rand(1,7);}
	  	
	  	bloque[i].color=cual;
	  	
			if(cual==1){bloque[i].addFrame(1,"/bloque1.png");}
			if(cual==2){bloque[i].addFrame(1,"/bloque2.png");}
			if(cual==3){bloque[i].addFrame(1,"/bloque3.png");}
			if(cual==4){bloque[i].addFrame(1,"/bloque4.png");}
			if(cual==5){bloque[i].addFrame(1,"/bloque5.png");}
			if(cual==6){bloque[i].addFrame(1,"/bloque6.png");}
			if(cual==7){bloque[i].addFrame(1,"/bloque7.png");}
	  }
	  numero_aleatorio=0;
	  
	  // colu stays 4 from the constructor or reiniciar, and row 0 keeps the piece hidden until its
	  // first fall step.
	  if(tipo==1){bloque[bloque_activo].fila=0;}
	  if(tipo==2)
	  {
	  	bloque[bloque_activo].fila=0;
	  	bloque[bloque_activo+1].fila=-1;
	  }
	}
	
	
	/**
	 * Returns 1 when the cell below holds a landed block; at row 0 or above, or at -42 once
	 * removed, it returns 0, and at row num_filas it reads the zero border row.
	 */
	int hay_debajo(int qbloque)
	{
		//comprueba si en esa x y hay o no un bloque!
		int sihay=0;
		if(bloque[qbloque].fila>0 && bloque[qbloque].fila<=num_filas && matriz[bloque[qbloque].fila+1][bloque[qbloque].colu]>0)
		{ 
			sihay=1;
		}
		return sihay;
	}
	
	int hay_encima(int qbloque)
	{
		//comprueba si en esa x y hay o no un bloque!
		int sihay=0;
		// A block in row 1 reads border row 0.
		if(bloque[qbloque].fila>0 && matriz[bloque[qbloque].fila-1][bloque[qbloque].colu]>0){sihay=1;}
		return sihay;
	}
	
	int hay_izquierda(int qbloque)
	{
		//comprueba si en esa x y hay o no un bloque!
		int sihay=0;
		// At column 1 the read hits the zero border column; callers also check colu>1.
		if(bloque[qbloque].fila>0 && matriz[bloque[qbloque].fila][bloque[qbloque].colu-1]>0){sihay=1;}
		return sihay;
	}
	int hay_derecha(int qbloque)
	{
		//comprueba si en esa x y hay o no un bloque!
		int sihay=0;
		// At the last column the read hits the zero border column.
		if(bloque[qbloque].fila>0 && matriz[bloque[qbloque].fila][bloque[qbloque].colu+1]>0){sihay=1;}
		return sihay;
	}
	
	
	public void keyReleased(int keyCode)
	{
	  // Only down needs a release, ending the fast fall that down2 holds.
	  switch (this.getGameAction(keyCode))
    {
	  	case DOWN:
	  		down2=0;
			break;
		default:
			break;
		}
	}
	
	
	public synchronized void keyPressed(int keyCode)
	{
     // getGameAction returns 0 for keys with no game action, so those act as select like FIRE.
     switch (this.getGameAction(keyCode))
     {
		case RIGHT:
			right=1;
			break;
		  case LEFT:
			left=1;
			break;
		  case DOWN:
			down=1;
			down2=1;
		    break;
		  case UP:
			up=1;
			break;
		  case FIRE:
			  tecla5=1;
		      break;
		  case 0:
		      tecla5=1;
		      break;
		  default:
			break;
		} 
	}
	
	//----------------------------------------------------------------------------------------
	
	public void paint(Graphics g)
	{
		// Besides drawing, paint runs every screen but play: it reads and clears key flags,
		// changes fase, loads backgrounds and saves records; its branches run in order, so one
		// that raises fase lets a later branch draw in the same call.
		g.setColor(255,255,255);
		g.fillRect(0, 0, gw, gh);
	 
		fondoabajo.draw(g);
		
		if(fase==1)
		{
		//Selecciona la fuente a usar
		  Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		  g.setFont(f);
	     
		panel.draw(g);
	 	fondo.draw(g);
		// Skips blocks still above the board and removed ones at -42.
		for(int i=1;i<bloque_activo+tipo;i++)
		{
			if(bloque[i].fila>0)
			{
				bloque[i].draw(g);
			}
  	}
  	// The preview piece is drawn at a fixed spot on the panel.
  	bloque[bloque_activo+tipo].x=188;
  	bloque[bloque_activo+tipo].y=54;
  	bloque[bloque_activo+tipo].draw(g);
  	if(tipofuturo==2)
  	{bloque[bloque_activo+tipo+1].draw(g);bloque[bloque_activo+tipo+1].x=188+anchopieza;bloque[bloque_activo+tipo+1].y=54;}
  	
  	
		g.setColor(200,200,255);
		g.drawString(" "+points, 200,111, Graphics.TOP|Graphics.HCENTER);
		// Blocks left: bloque_activo 80 shows 7.
		g.drawString(" "+(bloques_totales-bloque_activo-3), 200,158, Graphics.TOP|Graphics.HCENTER);//bloques restantes
		g.drawString(" "+level, 200,208, Graphics.TOP|Graphics.HCENTER);//level
		}
		
		if(fase==2)
		{
			fondo.draw(g);
			panel.draw(g);
			
			g.setColor(0, 0, 0);
			// The black rectangle, 2 px down and right, is the banner's shadow.
			g.fillRect(7,29, 180, 26);
			g.setColor(68, 126, 188);
			g.fillRect(5,27, 180, 26);
			
			
			g.setColor(0, 0, 0);
			g.drawString("GAME OVER", 97, 32, Graphics.TOP|Graphics.HCENTER);			
			
			
			
			
	// After two seconds, leer loads the table, points go in at the first rank they equal or beat,
	// lower ranks shift down and rank 8 drops out, and i=10 ends the loop after one insert.
	// Example: table 100, 80, 50, 0 and 60 points puts 60 at rank 3 and moves 50 to rank 4.
	if(System.currentTimeMillis()>tiempo_mensaje+2000)
     {
     	leer();
	 			for(int i=1;i<=8;i++)
	 			{
					if(points<recor[i]){}
					else
					{
						//desplazar y escribir el valor en su sitio
						int donde=i;//el donde empieza en 1, como el for
						for(int i1=8;i1>donde;i1--)
						{
							recor[i1]=recor[i1-1];
						}
						//ahora sobreescribir
						if(donde==2){level=5;}

						recor[donde]=points;
						i=10;
					}
	 			}
	 			
	 			escribir();
	 							
     	// run then calls reiniciar, which takes level from 0 to 1 and dificultad from 500 to 450.
     	fase=0;
     	level=0;
     	fondo_activo=6;
     	dificultad=500;
     	points=0;
     }
		}
	
		
		//WELL DONE!
		if(fase==3)
		{
			fondo.draw(g);
			panel.draw(g);
			
			g.setColor(0, 0, 0);
			g.fillRect(7,29, 180, 26);
			g.setColor(68, 126, 188);
			g.fillRect(5,27, 180, 26);
			
			
			g.setColor(0, 0, 0);
			g.drawString("WELL DONE", 97, 32, Graphics.TOP|Graphics.HCENTER);			
			
			
			
			
	// fase 0 starts the next level through reiniciar.
	if(System.currentTimeMillis()>tiempo_mensaje+2000){fase=0;}
}

		if(fase==58) //FOTO INICIAL
		{
	// The splash lasts until select or 2000 ms after its first paint.
	if(iniciarfondo57==0){iniciarfondo57=1;tiempoviejo3=System.currentTimeMillis();}
			fondo.draw(g);
			if(tecla5==1)
			{fase=59;fondo.addFrame(1,"/fondo.png");fondo.x=gw/2;fondo.y=gh/2;}
			tecla5=0;
	if(System.currentTimeMillis()>tiempoviejo3+2000){fase=59;fondo.addFrame(1,"/fondo.png");fondo.x=gw/2;fondo.y=gh/2;}
		}//fase 58
		
		if(fase==59)//MENU PRINCIPAL
		{
		
	 	g.setColor(250,0,0);
	 	
		fondo.draw(g);
	  // Six rows 20 px apart; the cursor moves between limite1 and limite6 and the row it equals
	  // is drawn red.
	  int limite1=15;
	  int limite2=35;
	  int limite3=55;
	  int limite4=75;
	  int limite5=95;
	  int limite6=115;
	  
		 if(up==1 && posicion_indicador2>limite1){posicion_indicador2=posicion_indicador2-20;}
		 if(down==1 && posicion_indicador2<limite6){posicion_indicador2=posicion_indicador2+20;}
		 up=0;
     down=0;
		 Font f;
		f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(f);
		g.setColor(255,255,0);
		
		g.setColor(0, 128, 255);
		int posicion_remarcado=55;
		
		if(posicion_indicador2==limite1){g.setColor(255,0,0);}
		else{g.setColor(0,0,0);}
		if(idioma==1){g.drawString("PLAY ", posicion_remarcado, limite1, Graphics.TOP|Graphics.LEFT); }
		 
		 if(posicion_indicador2==limite2){g.setColor(255,0,0);}
		 else{g.setColor(0,0,0);}
		 if(sonidoon==0){g.drawString("SOUND OFF", posicion_remarcado, limite2, Graphics.TOP|Graphics.LEFT); }
		 if(sonidoon==1){g.drawString("SOUND ON ", posicion_remarcado, limite2, Graphics.TOP|Graphics.LEFT); }
		 if(sonidoon==2){g.drawString("MUSIC ON ", posicion_remarcado, limite2, Graphics.TOP|Graphics.LEFT); }

		 if(posicion_indicador2==limite3){g.setColor(255,0,0);}
		 else{g.setColor(0,0,0);}
		 if(idioma==1){g.drawString("HELP ", posicion_remarcado, limite3, Graphics.TOP|Graphics.LEFT); }
		 
		 if(posicion_indicador2==limite4){g.setColor(255,0,0);}
		 else{g.setColor(0,0,0);}
		if(idioma==1){g.drawString("ABOUT ", posicion_remarcado, limite4, Graphics.TOP|Graphics.LEFT);}
		
		if(posicion_indicador2==limite5){g.setColor(255,0,0);}
		else{g.setColor(0,0,0);}
		if(idioma==1){g.drawString("RECORDS ", posicion_remarcado, limite5, Graphics.TOP|Graphics.LEFT);}
		
		if(posicion_indicador2==limite6){g.setColor(255,0,0);}
		else{g.setColor(0,0,0);}
		if(idioma==1){g.drawString("EXIT ", posicion_remarcado, limite6, Graphics.TOP|Graphics.LEFT); }
	 
	 g.setColor(255,0,0);
	    if(tecla5==1)
     {
      	
    	   if(posicion_indicador2==limite1)//jugar
    	   {
  	    		 fasevieja=63;
  	    		 fase=63;
  	    		 	
  	    		 	
  	    		 	// Same image order as reiniciar, so the background matches fondo_activo; x 80,
  	    		 	// y 113 is the play layout position.
  	    		 	if(fondo_activo==1){fondo.addFrame(1,"/montan.png");}
							if(fondo_activo==2){fondo.addFrame(1,"/espacio.png");}
							if(fondo_activo==3){fondo.addFrame(1,"/estrellas.png");}
							if(fondo_activo==4){fondo.addFrame(1,"/new.png");}
							if(fondo_activo==5){fondo.addFrame(1,"/desierto.png");}
							if(fondo_activo==6){fondo.addFrame(1,"/mar.png");}
    	    		fondo.x=80;
    	    		fondo.y=113;
    	    		fase=1;
    	   }
    	   if(posicion_indicador2==limite2)
    	   {
    	   	// Sound cycles 0, 1, 2: effects on at 1, music started at 2, music stopped on return
    	   	// to 0.
    	   	if(sonidoon==0){sonidoon=1;}
    	   	else if(sonidoon==1){sonidoon=2;try{player.start();}catch(Exception e){}}
    	   	else if(sonidoon==2){sonidoon=0;try{player.stop();}catch(Exception e){}}
    	   }
    	   if(posicion_indicador2==limite3){fasevieja=fase;fase=60;}
    	   if(posicion_indicador2==limite4){fasevieja=fase;fase=61;}
    	   if(posicion_indicador2==limite5){leer();fase=64;} //fase 64 es la de records
    	   // The loop in run ends after this paint returns.
    	   if(posicion_indicador2==limite6){pedirsalir=1;fase=1;} //salir del bucle!
     }
     tecla5=0;
     
			}
			
			
		
		//leer instrucciones
		if(fase==60)
		{
			g.setColor(255,255,0);
	 	  g.fillRect(0, 0, getWidth(), getHeight());
	 	  g.setColor(0, 0, 0);
	 	  Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		  g.setFont(f);
			
			// Returns to the screen saved in fasevieja.
			if(tecla5==1){fase=fasevieja;}
			tecla5=0;
			
			// Up moves the text down, back toward its top; down scrolls further.
			if(up==1){altura_instrucciones=altura_instrucciones+10;}
			if(down==1){altura_instrucciones=altura_instrucciones-10;}
			up=0;
			down=0;
			
			if(altura_instrucciones>2){altura_instrucciones=2;}
			if(altura_instrucciones<-130){altura_instrucciones=-130;}
			
			if(idioma==1)
			{
      	g.drawString("INSTRUCTIONS", 2, altura_instrucciones, Graphics.TOP|Graphics.LEFT);
      	g.drawString("Controls:", 2, altura_instrucciones+20, Graphics.TOP|Graphics.LEFT);
      	g.drawString("2: turn piece", 2, altura_instrucciones+35, Graphics.TOP|Graphics.LEFT);
      	g.drawString("8: descend faster", 2, altura_instrucciones+50, Graphics.TOP|Graphics.LEFT);
      	g.drawString("4: move left", 2, altura_instrucciones+65, Graphics.TOP|Graphics.LEFT);
      	g.drawString("6: move right", 2, altura_instrucciones+80, Graphics.TOP|Graphics.LEFT);
      	g.drawString("5 or select: ", 2, altura_instrucciones+95, Graphics.TOP|Graphics.LEFT);
      	g.drawString("  instrucctions", 2, altura_instrucciones+110, Graphics.TOP|Graphics.LEFT);
      	
      	g.drawString("You must join", 2, altura_instrucciones+125, Graphics.TOP|Graphics.LEFT);
      	g.drawString("3 or more  ", 2, altura_instrucciones+140, Graphics.TOP|Graphics.LEFT);
      	g.drawString("similar blocks.  ", 2, altura_instrucciones+155, Graphics.TOP|Graphics.LEFT);
      	g.drawString("Orange blocks  ", 2, altura_instrucciones+170, Graphics.TOP|Graphics.LEFT);
      	g.drawString("count double  ", 2, altura_instrucciones+185, Graphics.TOP|Graphics.LEFT);
			}
		}//fase 60
		
		//creditos
		if(fase==61)
		{
			g.setColor(255,255,0);
	 	  g.fillRect(0, 0, getWidth(), getHeight());
	 	  g.setColor(0, 0, 0);
	 	  Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		  g.setFont(f);
			
      g.drawString("MULTRIX ", 40, 10, Graphics.TOP|Graphics.LEFT);
      g.drawString("Programmer: ", 2, 40, Graphics.TOP|Graphics.LEFT);
      g.drawString("Pedro Alonso Vega ", 2, 60, Graphics.TOP|Graphics.LEFT);
      g.drawString("NORTESOFT ", 2, 90, Graphics.TOP|Graphics.LEFT);
      g.drawString("Spain. 2005 ", 2, 110, Graphics.TOP|Graphics.LEFT);
      g.drawString("www.nortesoft.example ", 2, 140, Graphics.TOP|Graphics.LEFT);
      
			// Select returns to the menu.
			if(tecla5==1){fase=59;}
			tecla5=0;
			
		}//fase61
		
		//lista de records
		if(fase==64)
		{
			g.setColor(255,255,0);
	 	  g.fillRect(0, 0, getWidth(), getHeight());
	 	  g.setColor(0, 0, 0);
	 	  Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		  g.setFont(f);
			
      g.drawString("RECORDS ", 40, 10, Graphics.TOP|Graphics.LEFT);
			
			// Ranks 1 to 8, 15 px apart from y 35.
			for(int i=1;i<=8;i++)
			{
				g.drawString(" "+i+"\u00ba "+recor[i], 2, 20+15*i, Graphics.TOP|Graphics.LEFT);
			}

			if(tecla5==1){fase=59;}
			tecla5=0;
			
		}//fase64
		
		
		}
	
	
	/**
	 * Returns a value from menor to mayor by rejection: nextInt()%(mayor+1) lies between -mayor
	 * and mayor, and draws below menor are retried. For rand(1,7) the remainder is in -7..7 and
	 * only 1 to 7 is kept; menor must not exceed mayor or the loop never ends.
	 */
	public int rand(int menor, int mayor)
	{
		int ale=0;

		do
		{
		ale = generador.nextInt()%(mayor+1);
		}
		while(ale<menor);

		return  ale;
	}

	
	public int rand2()
	{
		int ale=0;
		// A negative odd draw gives -1, which is not 0, so every odd draw maps to 1.
		if(generador.nextInt()%2==0){ale=0;}else{ale=1;}
		return ale;
	}
	/**
	 * Flood-fill step moving right: on a colour match with the origin it counts and marks the
	 * cell, then goes right, up and down to unmarked occupied cells, never back left. Cells that
	 * do not match are left unmarked.
	 */
	void comprobar_der(int i,int j)
	{
		if(bloque[matriz[ii][jj]].color==bloque[matriz[i][j]].color)
		{
			num_iguales++;
			matriz2[i][j]=1;
			if(j<num_columnas && matriz[i][j+1]>0 && matriz2[i][j+1]==0){comprobar_der(i,j+1);}
			if(i>1 && matriz[i-1][j]>0 && matriz2[i-1][j]==0){comprobar_up(i-1,j);}
			if(i<num_filas && matriz[i+1][j]>0 && matriz2[i+1][j]==0){comprobar_down(i+1,j);}	
		}
	}
	
	/**
	 * Moving left: continues left, up and down.
	 */
	void comprobar_izq(int i,int j)
	{
		if(bloque[matriz[ii][jj]].color==bloque[matriz[i][j]].color)
		{
			num_iguales++;
			matriz2[i][j]=1;
			if(j>1 && matriz[i][j-1]>0 && matriz2[i][j-1]==0){comprobar_izq(i,j-1);}
			if(i>1 && matriz[i-1][j]>0 && matriz2[i-1][j]==0){comprobar_up(i-1,j);}
			if(i<num_filas && matriz[i+1][j]>0 && matriz2[i+1][j]==0){comprobar_down(i+1,j);}	
		}
	}

	/**
	 * Moving up: continues right, up and left.
	 */
	void comprobar_up(int i,int j)
	{
		if(bloque[matriz[ii][jj]].color==bloque[matriz[i][j]].color)
		{
			num_iguales++;
			matriz2[i][j]=1;
			if(j<num_columnas && matriz[i][j+1]>0 && matriz2[i][j+1]==0){comprobar_der(i,j+1);}
			if(i>1 && matriz[i-1][j]>0 && matriz2[i-1][j]==0){comprobar_up(i-1,j);}
			if(j>1 && matriz[i][j-1]>0 && matriz2[i][j-1]==0){comprobar_izq(i,j-1);}
		}
	}

	/**
	 * Moving down: continues right, down and left.
	 */
	void comprobar_down(int i,int j)
	{
		if(bloque[matriz[ii][jj]].color==bloque[matriz[i][j]].color)
		{
			num_iguales++;
			matriz2[i][j]=1;
			if(j<num_columnas && matriz[i][j+1]>0 && matriz2[i][j+1]==0){comprobar_der(i,j+1);}
			if(i<num_filas && matriz[i+1][j]>0 && matriz2[i+1][j]==0){comprobar_down(i+1,j);}
			if(j>1 && matriz[i][j-1]>0 && matriz2[i][j-1]==0){comprobar_izq(i,j-1);}
		}
	}
	
	
	/**
	 * Replaces the store with a fresh one holding one 32-byte record, ranks 1 to 8 as ints. In a
	 * new store the first record gets id 1, the id leer reads; a failed delete, as when no store
	 * exists yet, is ignored.
	 */
	void escribir()
	{
		try{RecordStore.deleteRecordStore(BD);}catch(Exception e){}
		
		try
        {
		       	rs = RecordStore.openRecordStore(BD, true);
		       	try
						{
									ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
									DataOutputStream dos = new DataOutputStream(baos);
						
									for(int i=1;i<=8;i++)
									{dos.writeInt(recor[i]);}
									
									dos.flush();
									byte[] record = baos.toByteArray();
									rs.addRecord(record, 0, record.length);
									
									baos.close();
									dos.close();	
						}catch(Exception e){}
					
					
                	rs.closeRecordStore();
			}
        catch(RecordStoreException e)
        {
            System.out.println(e);
        }
	}
	
	
	/**
	 * Loads ranks 1 to 8 from record 1; without a store recor keeps its current values.
	 */
	void leer()
	{
		boolean noexiste=false;
		
		try{rs = RecordStore.openRecordStore(BD, false);}
		catch (RecordStoreNotFoundException e){noexiste=true;}
		catch (RecordStoreException e){}
		
		if(noexiste==false)
		{
			
			byte[] record = new byte[1000];
		
			try
			{
				// ByteArrayInputStream reads the array it was given, so wrapping it before
				// getRecord fills it still yields the record's bytes.
				ByteArrayInputStream bais = new ByteArrayInputStream(record);
				DataInputStream dis = new DataInputStream(bais);
		
				rs.getRecord(1, record, 0);
				
				for(int i=1;i<=8;i++)
				{recor[i]=dis.readInt();}
				
				bais.reset();
				bais.close();
				dis.close();
			
			}catch(Exception e){}
			record=null;
			try{rs.closeRecordStore();}
			catch(RecordStoreException e){}
			
		}//fin si existe la base de datos
	}//fin leer
	
	
}
