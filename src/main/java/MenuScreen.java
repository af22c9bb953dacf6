/*
 * Runs the main menu as a state machine keyed on `screen`, which decides how keys are handled and
 * what is painted. keyPressed either switches at once through setScreen or starts a negative
 * countdown with scheduleScreen. update counts that countdown up to -1 and then applies
 * `targetScreen`. After a switch, a positive `transitionFrames` counts down, and while it runs the
 * header, footer and score are hidden. `slideFrames` works the same way for the 3D menu scene,
 * whose animation time updateSelector derives from it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuScreen implements GameState {
	// constant definitions
	final int itemPlay = 0;
	final int itemSettings = itemPlay + 1;
	final int itemHelp = itemPlay + 2;
	final int itemBestDistance = itemPlay + 3;
	final int itemExit = itemPlay + 4;
	final int itemBack = itemPlay + 5;
	/**
	 * screenCarSelect is 11, so screenGame is 12, screenPause 13, screenAbout 14 and screenHidden
	 * 15. screenTimeUp is 6, screenMap 11 (same as screenCarSelect) and screenInstructions 10. These
	 * must not clash with the small screen numbers 0-5 in setScreen's switch.
	 */
	final int screenCarSelect = 12 - 1;
	final int screenGame = screenCarSelect + 1;
	final int screenPause = screenCarSelect + 2;
	final int screenAbout = screenCarSelect + 3;
	final int screenHidden = screenCarSelect + 4;

	// menu selection variables
	int screen = screenHidden;
	int targetScreen = itemPlay;
	int previousScreen = screenHidden;
	
	/**
	 * The small screen numbers. 0 is the main menu, and 4 makes setScreen leave the menu.
	 */
	final int screenVolume = 5;
	final int screenOptions = 1;
	final int screenHelp = 2;
	final int screenBestDistance = 3;
	int selection = itemPlay;

	// timer variables
	int transitionFrames = 0;
	int slideFrames = 0;
	int pendingSlide = 0;

	/**
	 * `transitionLength` is the countdown that setScreen starts. `transitionTotal` is the length
	 * that scheduleScreen uses. setScreen resets them to 10 and 1, so a scheduled switch starts at
	 * -1 and happens on the next update.
	 */
	int transitionLength = 40;
	int transitionTotal = 40;
	int slideLength = 40;
	int slideTarget = 0;

	int highlightTimer = 0;
	/**
	 * Value that `highlightTimer` is held at during transitions. It then counts down to zero.
	 */
	int highlightDuration = 2;

	/**
	 * Their difference is the turn angle of the menu cars on car select. `frameStart` follows
	 * `frameTime` while a positive transition runs, so the turn starts again after each switch.
	 */
	int frameTime = 0;
	int frameStart = 0;

	// display variables
	final int screenTimeUp = screenCarSelect - 5;
	final int screenMap = screenGame - 1;
	final int screenInstructions = screenCarSelect - 1;
	final int layoutRow = 18;
	final int layoutColumns = 11;
	final int layoutGap = 20;
	final int layoutTop = 21;
	final int layoutBottom = 30;
	int layoutOffset = 43;

	// invocation instance of game view
	GameView game;

	// constructor class
	MenuScreen(GameView game) {
		this.game = game;
	}
	
	/**
	 * Swaps in the menu images and music, then opens the main menu.
	 */
	public void enter() {
		screen = screenHidden;
		highlightTimer = 0;
		GameGraphics.unloadImages();
		GameEngine.refreshView();
		GameGraphics.loadMenuImages();
		Scene3D.setSceneState(1);
		game.settings.playMusic(1);
		previousScreen = screenHidden;
		setScreen(0);
	}

	// event handling methods; keys: LEFT previous, RIGHT next, FIRE select, -7 back
	public void keyPressed(int keyCode) {
		// While a transition runs, a key only shortens it: the countdown is set to its last frame
		// and the key itself is dropped.
		if(transitionFrames > 0) {
			transitionFrames = 1;
			return;
		} else if(transitionFrames < 0) {
			transitionFrames = -1;
			return;
		}
		
		if(screen == 0) { // reaction to key pressed event depending on current
			// display
			int itemCount = 5;
			switch(keyCode) {
			case Canvas.LEFT:
				// Adding `itemCount - 1` keeps the value non-negative, so LEFT from 0 gives 4.
				selection = (selection + itemCount - 1) % itemCount;
				highlightTimer = highlightDuration;
				break;

			case Canvas.RIGHT:
				selection = (selection + 1) % itemCount;
				highlightTimer = highlightDuration;
				break;

			case Canvas.FIRE:
				if(selection == itemPlay)
					scheduleScreen(screenCarSelect);
				else if(selection == itemSettings)
					scheduleScreen(screenOptions);
				else if(selection == itemHelp)
					scheduleScreen(screenHelp);
				else if(selection == itemBestDistance)
					scheduleScreen(screenBestDistance);
				else if(selection == itemExit)
					scheduleScreen(4);
				break;
			}

		} else if(screen == screenCarSelect) {
			// LEFT and RIGHT cycle three cars, and only when no slide is running. FIRE stores the
			// choice as the player's car and starts the game.
			int current = selection;
			
			switch(keyCode) {
			case Canvas.LEFT:
				if(slideFrames == 0) scheduleSlide((current + 3 - 1) % 3);
				break;
			case Canvas.RIGHT:
				if(slideFrames == 0) scheduleSlide((current + 1) % 3);
				break;
			case Canvas.FIRE:
				CarRaceScreen.selectedCar = selection;
				scheduleScreen(screenGame);
				break;

			case -7:
				scheduleScreen(previousScreen);
				break;

			}
		} else if(screen == screenBestDistance) {
			switch(keyCode) {
		
			case -7:
				scheduleScreen(0);
				break;
			}

		} else if(screen == screenHelp) {
			switch(keyCode) {
			// FIRE switches at once with no countdown: entry 0 opens the instructions and entry 1
			// opens about.
			case Canvas.FIRE:
				if(selection == 0)
					setScreen(screenInstructions);
				else
					setScreen(screenAbout);

				break;

			case -7:
				scheduleScreen(0);
				break;
			case Canvas.LEFT:
				// Two entries, so LEFT and RIGHT both just toggle between 0 and 1.
				selection = (selection + 2 - 1) % 2;
				highlightTimer = highlightDuration;
				break;
			case Canvas.RIGHT:
				selection = (selection + 1) % 2;
				highlightTimer = highlightDuration;
				break;
			}
		} else if(screen == screenOptions) {
			switch(keyCode) {
			case Canvas.FIRE:
				setScreen(screenVolume);
				break;

			case -7:
				scheduleScreen(0);
				break;
			}
		} else if(screen == screenInstructions) {
			switch(keyCode) {
			case -7:
				setScreen(screenHelp);
				break;
			}
		} else if(screen == screenAbout) {
			switch(keyCode) {
			case -7:
				setScreen(screenHelp);
				break;
			}

		} else if(screen == screenVolume) {
			
			switch(keyCode) {
			case -7:
				setScreen(screenOptions);
				break;

			case Canvas.LEFT:
				game.settings.changeVolume(false);
				break;
			case Canvas.RIGHT:
				game.settings.changeVolume(true);
				break;
			}
		}
	}
	
	public void keyReleased(int keyCode) {
	}

	/**
	 * Starts a negative slide countdown. update calls changeSelection with `target` when it
	 * reaches -1.
	 */
	private void scheduleSlide(int target) {
		slideFrames = -slideLength;
		slideTarget = target;
		
	}
	private void scheduleScreen(int target) {
		// Sets a negative countdown. update raises it towards -1 and then calls
		// setScreen(targetScreen).
		transitionFrames = -transitionTotal;
		this.previousScreen = screen;
		targetScreen = target;
	}

	/**
	 * Sets a positive slide of 10 frames, the incoming half of the scene animation. On car select
	 * it also shows the chosen car's model.
	 */
	private void changeSelection(int to) {
		selection = to;
		slideLength = 10;
		switch(screen) {
			case screenCarSelect:
				slideLength = 10;
				Scene3D.showMenuCar(selection);
				break;
		}

		slideFrames = slideLength;
	}


	/**
	 * Switches immediately. It resets the defaults, selection 0, the scene animation and the menu
	 * cars' turn, applies any per-screen overrides, and then starts the post-switch countdown from
	 * `transitionLength`.
	 */
	private void setScreen(int to) {

		
		previousScreen = screen;
		screen = to;
		transitionLength = 10;
		transitionTotal = 1;
		highlightDuration = 2;
		selection = 0;
		
		Scene3D.scene.animate(0);
		for(int i = 0; i < Scene3D.menuCarNodes.length; i++) {
			Scene3D.menuCarNodes[i].setOrientation(Scene3D.orientation[0], 0, 0, 1);
		}
		
		switch(screen) {
		case screenCarSelect:
			highlightDuration = 10;
			// `selection` was just set to 0, so car select always opens on the first car.
			changeSelection(selection);
			break;
		case 4:
			GameEngine.changeState(3);
			break;
		case screenVolume:
			// A zero length means the volume screen shows its footer in the same frame.
			transitionLength = 0;
			transitionTotal = 0;
			break;
		case screenOptions:
			// Coming back from volume, the options screen appears without a countdown.
			if(previousScreen == screenVolume) {
				transitionLength = 0;
			}
			break;
		case screenInstructions:
			
			transitionLength = 0;
			transitionTotal = 0;
			break;
		case screenAbout:
			transitionLength = 0;
			transitionTotal = 0;
			break;
		case screenGame:
			// Sets the menu to hidden so it shows the loading screen, then hands control to state
			// 2.
			setScreen(screenHidden);
			GameEngine.changeState(2);
			
			break;

		case screenHelp:
			if(previousScreen == screenInstructions || previousScreen == screenAbout)
				transitionLength = 0;
			break;
		}
		transitionFrames = transitionLength;
	}

	public void update() {
		frameTime = GameEngine.updateCount;
		
		// While a transition runs, the highlight is held at full length. Otherwise it decays
		// toward zero from either sign.
		if(transitionFrames > 0) {
			transitionFrames--;
			highlightTimer = highlightDuration;
			frameStart = frameTime;
		} else if(transitionFrames < 0) {
			highlightTimer = highlightDuration;
			// At -1 the scheduled screen is applied, and setScreen replaces the countdown with its
			// own length.
			if(transitionFrames >= -1)
				setScreen(targetScreen);
			else
				transitionFrames++;
		} else {
			if(highlightTimer > 0)
				highlightTimer--;
			else if(highlightTimer < 0)
				highlightTimer++;
		}
		
		if(slideFrames > 0) {
			slideFrames--;
		} else if(slideFrames < 0) {
			// At -1 the slide target is applied, and changeSelection starts a positive slide.
			if(slideFrames >= -1) {
				changeSelection(slideTarget);
			} else {
				slideFrames++;
			}
		}

		updateSelector();
	}
	
	
	private void updateSelector() {
		if(screen != screenHidden) {
			if(slideFrames > 0) {
				// The animation time runs with the slide frames in steps of animationSpeed. Time
				// 20*animationSpeed is the resting pose between the outgoing and incoming ranges.
				Scene3D.scene.animate((11 + slideLength - slideFrames)*Scene3D.animationSpeed);
			} else if(slideFrames < 0) {
				Scene3D.scene.animate((21 + slideLength + slideFrames)*Scene3D.animationSpeed);
			} else {
				Scene3D.scene.animate(20*Scene3D.animationSpeed);
			}
		}
		
		if(screen == screenCarSelect) {
			for(int i = 0; i < Scene3D.menuCarNodes.length; i++) {
				// Every menu car turns by the same angle, which wraps every 360 frames.
				Scene3D.menuCarNodes[i].setOrientation(Scene3D.orientation[0]  + (frameTime-frameStart)%360, 0, 0, 1);
			}
		} else {
			// periodically slide to a random menu car
			slideTarget = selection;
			// Outside car selection, every 200 updates a 10-frame slide starts. One frame before
			// it ends, a random menu car of the three is shown.
			if(frameTime%200 == 0) {
				slideLength = 10;
				slideFrames = -(slideLength);

			} 
			
			if(slideFrames == -1) {
				Scene3D.showMenuCar(Sounds.random(3));
			}
		}
	}
	/**
	 * The 3D scene is drawn under every visible screen. For drawFooter, mode 0 shows only OK, 1
	 * only back, and 2 both.
	 */
	public void paint(Graphics g) {
		if(screen != screenHidden) {
			Scene3D.renderScene(g);
		}

		

		if(screen == screenHidden) // paint each region depending on current display
		{
			game.drawLoadingScreen(g);
		} else if(screen == 0) {
			drawBackground(g);
			drawIcons(g);
			drawHeader(g);
			drawFooter(g, 0);
		} else if(screen == screenBestDistance) {

			drawBackground(g);
			drawIcons(g);
			drawScore(g);
			
			drawFooter(g, 1);
			
		} else if(screen == screenOptions || screen == screenHelp) {
			
			drawBackground(g);
			drawIcons(g);
			drawHeader(g);
			drawFooter(g, 2);
		} else if(screen == screenVolume) {
			drawBackground(g);
			drawIcons(g);
			drawVolume(g);
			drawFooter(g, 1);
		} else if(screen == screenInstructions) {

			drawInstructions(g);
			drawFooter(g, 1);
		} else if(screen == screenAbout) {
			drawAbout(g);
			drawFooter(g, 1);
		} else if(screen == screenCarSelect) {
			
			drawBackground(g);
			drawIcons(g);
			
			drawHeader(g);
			drawFooter(g, 2);
		}
	}

	private void drawInstructions(Graphics g) {
		
		// Covers the screen with six background tiles spaced 59 pixels apart.
		int y = 0;
		for(int i = 0; i < 6; i++) {
			g.drawImage(GameGraphics.bg01Image, 0, y, Graphics.TOP | Graphics.LEFT);
			y += 59;
		}
		
		
		int barHeight = 43;
		
		int y3 = 20;
		g.drawImage(GameGraphics.bar01Image, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		int titleHeight = 12;
		
		// Clips to a 12-pixel band at y 20 and draws the title strip 24 pixels higher, so the
		// third 12-pixel row of the strip shows.
		g.setClip(0, y3, 320, titleHeight);
		y3 -= titleHeight*2;
		
		g.drawImage(GameGraphics.titleImage, 160, y3, Graphics.HCENTER | Graphics.TOP);
		g.setClip(0, 0, 320, 240);
		
		int y2 = barHeight;
		g.drawImage(GameGraphics.bar02Image, 0, y2, Graphics.TOP | Graphics.LEFT);
		
		int heightHelp = 6;
		y2 += heightHelp-1;
		int helpHeight = 11;
		// Drawing at the top of the 11-pixel clip shows the first row of the help strip.
		g.setClip(0, y2, 320, helpHeight);

		g.drawImage(GameGraphics.helpButton, 160, y2, Graphics.HCENTER | Graphics.TOP);
		g.setClip(0, 0, 320, 240);
		
		g.drawImage(GameGraphics.instructionImage, 160, 222, Graphics.HCENTER | Graphics.BOTTOM);
	}
	
	private void drawAbout(Graphics g) {
		
		int y = 0;
		for(int i = 0; i < 6; i++) {
			g.drawImage(GameGraphics.bg01Image, 0, y, Graphics.TOP | Graphics.LEFT);
			y += 59;
		}
		
		
		int barHeight = 43;
		
		int y3 = 20;
		g.drawImage(GameGraphics.bar01Image, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		int titleHeight = 12;
		
		g.setClip(0, y3, 320, titleHeight);
		y3 -= titleHeight*2;
		
		g.drawImage(GameGraphics.titleImage, 160, y3, Graphics.HCENTER | Graphics.TOP);
		g.setClip(0, 0, 320, 240);
		
		int y2 = barHeight;
		g.drawImage(GameGraphics.bar02Image, 0, y2, Graphics.TOP | Graphics.LEFT);
		
		int heightHelp = 6;
		y2 += heightHelp-1;
		int helpHeight = 11;
		g.setClip(0, y2, 320, helpHeight);
		// Drawing 11 pixels above the clip shows the second row of the help strip instead of the
		// first.
		y2 -= helpHeight;

		g.drawImage(GameGraphics.helpButton, 160, y2, Graphics.HCENTER | Graphics.TOP);
		g.setClip(0, 0, 320, 240);
		
		g.drawImage(GameGraphics.aboutImage, 160, 75, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(GameGraphics.logoImage, 123, 128, Graphics.LEFT | Graphics.TOP);
	}
	
	
	private void drawScore(Graphics g) {
		if(transitionFrames == 0) {
			// Divides the best distance by 144 to get the shown number. For example, 177696 shows
			// as 1234.
			int km = (int)(CarRaceScreen.bestDistance/144.0F);
		
			// count the digits of the shown distance
			int remaining = km;
			int digits = 1;
			
			// Counts the digits: 1234 gives 4, and 0 still gives 1.
			while((remaining/=10) > 0)  {
				++digits;
			}
			
			// Centres the number on x 160 and puts the unit image 5 pixels after it.
			GameGraphics.drawNumber(g, (int) (CarRaceScreen.bestDistance/144.0F), digits, 160 - GameGraphics.digitAdvances[0]*digits/2, 203, 0);
			
			g.drawImage(GameGraphics.kmImage, 160 + GameGraphics.digitAdvances[0]*digits/2 + 5, 207, Graphics.TOP | Graphics.LEFT);

		}
	}
	
	
	private void drawBackground(Graphics g) {
		// Two background tiles at y 178 and 237 with the bar at y 153.
		g.drawImage(GameGraphics.bg01Image, 0, 320-142, Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameGraphics.bg01Image, 0, 320-83, Graphics.TOP | Graphics.LEFT);
		int barHeight = 320-167;
		g.drawImage(GameGraphics.bar01Image, 0, barHeight, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * The title strip holds 12-pixel icon rows. Slot 0 shows the current screen's row and slot 1
	 * the previous screen's. A screen with no icon keeps -1, which places the strip below the
	 * clip, so nothing shows.
	 */
	private void drawIcons(Graphics g) {
		int iconHeight = 12;
		int iconPos[] = new int[] { 13, 173 };
		int icons[] = new int[] {-1,-1};
		
		
		int centerX = 160;
		
		// first entry shows the current screen, second the previous one
		int previousSlot = 1;
		for(int i = 0; i < 2; i++) {

			int shownScreen = screen;
			if(i == previousSlot) shownScreen = previousScreen;
		
			switch(shownScreen) {
				case 0:
					icons[i] = 0;
					break;
				case screenOptions:
					icons[i] = 1;
					break;
				case screenCarSelect:
					icons[i] = 3;
					break;
				case screenHelp:
					icons[i] = 2;
					break;
				case screenBestDistance:
					icons[i] = 4;
					break;
				case screenVolume:
					icons[i] = 1;
					break;
			}
		}
		int off = 0;
		if(transitionFrames > 0) {
			
			// With a length of 10, slot 0 slides in from x -320 toward the centre as the frames
			// count down. Slot 1, drawn 320 further right, slides out to the right.
			int frame = (transitionFrames - transitionLength + 10);
			if(frame <= 10 && frame > 0) iconPos[0] = -320 * frame / 10;
		} else if(transitionFrames < 0) {
			iconPos[0] = 0;
		}
		
		g.setClip(0, iconPos[1], 320, iconHeight);
		g.drawImage(GameGraphics.titleImage, iconPos[0]+centerX, iconPos[1] - icons[0]*iconHeight, Graphics.HCENTER | Graphics.TOP);
		
		if(icons[1] != -1) {
			iconPos[0] += 320;
			g.drawImage(GameGraphics.titleImage, iconPos[0]+centerX, iconPos[1] - icons[1]*iconHeight, Graphics.HCENTER | Graphics.TOP);
		}
		g.setClip(0, 0, 320, 240);
		
	}
	
	
	
	/**
	 * The header bar sits at y 200. When no transition runs, it shows the current selection's
	 * 11-pixel row of the screen's button strip.
	 */
	private void drawHeader(Graphics g) {
		int width = 0;
		int heightHelp = 11;
		int[] offsets = new int[] { width, 200 };
		
		g.drawImage(GameGraphics.bar02Image, offsets[0]+160, offsets[1], Graphics.HCENTER | Graphics.TOP);
		
		if(transitionFrames == 0) {
			Image imageSet = null;
			switch(screen) {
			case 0:
				imageSet = GameGraphics.menuButton;
				break;
			case screenOptions:
				imageSet = GameGraphics.optionsButton;
				break;
			case screenHelp:
				imageSet = GameGraphics.helpButton;
				break;
			case screenCarSelect:
				imageSet = GameGraphics.carSelectButton;
				break;
			}
			if(imageSet != null) {
				// The options screen has nothing to cycle through, so it gets no arrows.
				if(screen != screenOptions) {
					GameGraphics.drawArrow(g, offsets[0]+36+ 2,offsets[1]+3,0);
					GameGraphics.drawArrow(g, offsets[0]+265,offsets[1]+3,1);
				}
				
				// show the row of the image strip for the current selection
				g.setClip(0, offsets[1] + 5, 320, heightHelp);
				g.drawImage(imageSet, offsets[0]+160+3, offsets[1] + 5 - heightHelp*selection, Graphics.HCENTER | Graphics.TOP );

				g.setClip(0, 0, 320, 240);
			}
		}
	}

	private void drawFooter(Graphics graphic, int buttons) {
		int height = 16;
		int offset = 240 - height;
		int width = 0;
		
		if(transitionFrames == 0) {
			if(buttons != 0) {
				graphic.drawImage(GameGraphics.backButton, 320-width, offset,  Graphics.TOP | Graphics.RIGHT);
			}
		
			if(buttons != 1) {
				graphic.drawImage(GameGraphics.okButton, 160, offset,  Graphics.HCENTER | Graphics.TOP );
			}
		}
	}

	/**
	 * Draws ten 7-pixel volume segments at a 10-pixel pitch starting at x 115. Segment `i` is
	 * filled when `i*10` is below the volume, so a volume of 35 fills segments 0 to 3.
	 */
	private void drawVolume(Graphics g) {
		int width = 50;
		int heightHelp = 11;
		int[] offsets = new int[] { width, 320-100 };
		
		g.drawImage(GameGraphics.bar02Image, offsets[0]+160 - width, offsets[1], Graphics.HCENTER | Graphics.TOP);
		
		
		GameGraphics.drawArrow(g, offsets[0]+30,offsets[1]+3,0);
		GameGraphics.drawArrow(g, offsets[0]+183,offsets[1]+3,1);
		
		
		
		int loadHeight = 10;
		int loadY = offsets[1] + loadHeight + 5;
		
		int loadWidth = 7;
		int loadOffsetWidth = 10;
		int x = offsets[0] + 65;
		
		int parts = 10;
		
		for(int i = 0; i < parts; i++) {
			g.setClip(x,0, loadWidth, 240);
			
			int currentGain = i*10;
			int imageX = x;
			if(currentGain < GameSettings.volume) {
				// filled segment: left part of the image
			} else {
				// An empty segment draws the image 7 pixels further left, so the clip shows its
				// right half.
				imageX -= loadWidth;
			}
			
			g.drawImage(GameGraphics.volumeImage, imageX, loadY-loadHeight, Graphics.LEFT | Graphics.TOP);

			x += loadOffsetWidth;
		}
		
		// Shows the first 11-pixel row of the options strip at y 200.
		g.setClip(5, 200, 320, heightHelp);
		g.drawImage(GameGraphics.optionsButton, 160 + 5, 200, Graphics.HCENTER | Graphics.TOP);
		
		g.setClip(0, 0, 320, 240);
		
	}
	
}
