/*
 * Provides the full-screen canvas that owns the game loop and maps keys. The constructor creates
 * the settings, loads the bounce image used by the loading screen, creates the engine and starts a
 * thread on run(). Each frame, run() calls engine.update() and then repaint(), sleeping so that
 * each frame takes at least about 50 ms, and it recomputes fps every 10 frames. Key codes are
 * turned into Canvas game-action codes, with -6 and -7 passed as they are, before reaching the
 * engine. hideNotify pauses the settings and sets paused. While paused, updates and key presses
 * are ignored, paint overlays the mute notice, and the next key release only clears paused and
 * resumes the settings.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameView extends Canvas implements Runnable {
    GameEngine engine;

    long frameTime = 0;

    static GameMIDlet midlet;

    static String statusText = "";

    static float fps = 0, lastFps = 0;
    int frameCount = 0;
    long fpsStartTime = 0;

    final long frameDelay     =   50;
    long frameStartTime = 0;
    long frameElapsed   = 0;

    GameSettings settings = null;
    static boolean paused = false;
    
    int loadingDots = 0;

    GameView(GameMIDlet m) {
    	setFullScreenMode(true);
        midlet = m;
        settings = new GameSettings();
        
        try{
        	GameGraphics.bounceImage = Image.createImage("/mbounce.png");
        } catch(Exception me){}

        engine = new GameEngine(this);


        new Thread(this).start();
    }

	public void run() {
        fpsStartTime = System.currentTimeMillis();

        while(true) {
            if(frameCount++ >= 10) {
                // Ten frames over the elapsed milliseconds gives frames per second, e.g. 10 frames
                // in 500 ms gives 20. frameCount restarts at 1 because the current pass is the
                // first frame of the next window.
                fps = lastFps = 10*1000/((float)(System.currentTimeMillis()-fpsStartTime));
                fpsStartTime = System.currentTimeMillis();
                frameCount = 1;
            }

            frameStartTime = System.currentTimeMillis();

            engine.update();
            repaint();

            frameElapsed = System.currentTimeMillis() - frameStartTime;
            // Short frames are padded to 50 ms, and slow frames go straight on without catching
            // up.
            if(frameElapsed < frameDelay) {
                try { Thread.sleep(frameDelay-frameElapsed); } catch(InterruptedException ie) {}
            }
        }
    }

    public void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		int cKeyCode = keyCode;

		if(paused) return;

        if(keyCode == -6)
        	cKeyCode = -6;
        else if(keyCode == -7)
        	cKeyCode = -7;
        else {
            // Matches either the device's game action or the numeric keys 2, 8, 4, 6 and 5. Keys
            // that match neither reach the engine with their raw code.
            if((gameAction == UP) || (keyCode == KEY_NUM2))
                cKeyCode = UP;
            else if((gameAction == DOWN) || (keyCode == KEY_NUM8))
                cKeyCode = DOWN;
            else if((gameAction == LEFT) || (keyCode == KEY_NUM4))
                cKeyCode = LEFT;
            else if((gameAction == RIGHT) || (keyCode == KEY_NUM6))
                cKeyCode = RIGHT;
            else if((gameAction == FIRE) || (keyCode == KEY_NUM5))
                cKeyCode = FIRE;
        }

        engine.pressKey(cKeyCode);
	}

    public void keyReleased(int keyCode) {
		int gameAction = getGameAction(keyCode);
		int cKeyCode = keyCode;

		if(paused) {
			paused = false;
			settings.resume();
			return;
		}

        if(keyCode == -6)
        	cKeyCode = -6;
        else if(keyCode == -7)
        	cKeyCode = -7;
        else {
            if((gameAction == UP) || (keyCode == KEY_NUM2))
                cKeyCode = UP;
            else if((gameAction == DOWN) || (keyCode == KEY_NUM8))
                cKeyCode = DOWN;
            else if((gameAction == LEFT) || (keyCode == KEY_NUM4))
                cKeyCode = LEFT;
            else if((gameAction == RIGHT) || (keyCode == KEY_NUM6))
                cKeyCode = RIGHT;
            else if((gameAction == FIRE) || (keyCode == KEY_NUM5))
                cKeyCode = FIRE;
        }

        engine.releaseKey(cKeyCode);
    }

    public void paint(Graphics g) {
		// During loading, paint runs both from this loop and from loadResources' serviceRepaints
		// calls on the same thread.
		if(engine.currentState == -99) {
			loadingDots++;
			if(loadingDots > 1000)
				loadingDots = 0;
			
			String line = "";
			// The dot count cycles from 0 to 3, moving up every 5 paints: (loadingDots % 20) / 5.
			for(int i=0; i < (loadingDots%20)/5; i++)
				line = line + ".";
			
			int x[] = {110, 190};
			int loadingBar[] = {100, 5};
			
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 320, 240);
			g.drawImage(GameGraphics.bounceImage, 320/2, 240/2, Graphics.HCENTER|Graphics.VCENTER);
			
			g.setColor(0, 0, 0);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL));
			g.drawString("Loading"+line, 320/2, x[1] - 20, Graphics.HCENTER|Graphics.TOP);

			// Draw progress bar
			g.setColor(240, 143, 40);
			// loadProgress, from 0 to 100, is the filled width in pixels inside a 100-pixel
			// outline.
			g.fillRoundRect(x[0], x[1], engine.loadProgress, loadingBar[1], 5, 5);
			g.setColor(0, 0, 0);
			g.drawRoundRect(x[0], x[1], loadingBar[0], loadingBar[1], 5, 5);
		}
		else {
			try{
				// A failing screen paint is logged as a type-7 message and the mute overlay below
				// is still drawn.
				engine.states[engine.currentState].paint(g);
			}catch(Exception e){
				engine.setMessage(7, "paint exp:"+e);
			}
		}

    	if(paused)
			GameGraphics.drawSoundMuted(g);
    }

	public void drawLoadingScreen(Graphics g) {
		g.setColor(0x000000);
        g.fillRect(0, 0, 320, 240);
		g.drawImage(GameGraphics.loadingImage, 310, 230, Graphics.BOTTOM|Graphics.RIGHT);
	}

	public void hideNotify() {
		settings.pause();
		// While in the race state, passes a -7 soft-key press to the race screen before pausing.
		if(engine.currentState ==2)
			engine.states[2].keyPressed(-7);
		paused = true;
	}
}
