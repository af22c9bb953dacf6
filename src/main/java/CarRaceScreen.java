import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * In-game screen of the racing game.
 * Drives the race state machine: start sequence, racing, pause menu,
 * options, exit prompt, finish, distance tally and result panel.
 *
 * States:
 *   0  - start sequence before the race
 *   1  - racing
 *   2  - result panel
 *   3  - pause menu (resume / options / exit)
 *   4  - options (volume slider)
 *   5  - exit confirmation (yes / no)
 *   6  - race finished, HUD slides out
 *   7  - loading
 *   8  - distance tally
 *   9  - fade out, then leave this screen
 *   10 - intro
 *
 * Key codes are the MIDP game actions of Canvas (UP, LEFT, RIGHT, DOWN,
 * FIRE); -7 is the right soft key.
 */
class CarRaceScreen implements GameState {
   // ── State machine variables ──────────────────────────────────────────
   /** The currently active state. */
   static int state = 0;
   /** The state entered when a negative state timer runs out. */
   static int pendingState = 0;
   /** The state that was active before the current one. */
   static int previousState = 0;

   /** Per-button "held" flags: index 0 up, 1 down, 2 left, 3 right. */
   boolean[] buttonHeld = {false, false, false, false, false};
   /** Per-button "just released" flags. */
   boolean[] buttonReleased = {false, false, false, false, false};
   /** Number of frames each button has been held down continuously. */
   int[] buttonHoldFrames = {0, 0, 0, 0, 0};

   /** Total duration (in ticks) of the current state's animation. */
   int stateDuration = 30;
   /** Remaining ticks in the current animation. 0 = animation complete. */
   int stateTimer = 30;
   /** Frame number captured one tick before the distance tally starts. */
   int frozenFrame = 0;
   /** Index of the highlighted item in the current menu. */
   int menuIndex = 0;
   /** Copy of the engine's frame counter, updated each tick. */
   int frameCounter = 0;
   /** Cleared when the loading state is entered. */
   int scrollOffset = 0;
   /** Progress marker set while the screen is being reset. */
   int resetProgress = 0;

   /** Index of the currently selected car. */
   static int selectedCar = 0;
   /** Timestamp (ms) recorded when the race starts. */
   static long raceStartTime = 0L;
   /** Timestamp (ms) recorded when the pause menu is opened. */
   static long pauseStart = 0L;
   /** Counts down each tick; while positive the title strip blinks during the race. */
   static int blinkTimer = 0;
   /** Best distance reached in the current session. */
   static float bestDistance = 0.0F;

   /** Back-reference to the view that owns this screen. */
   GameView game;
   int pendingAction = 0;
   /** Distance shown in the tally; counts up toward the real distance. */
   float distanceMeter = 0.0F;

   CarRaceScreen(GameView g) {
      this.game = g;
   }

   /**
    * Full re-initialisation of the race screen: reloads the images,
    * resets the game session and the 3D scene, then starts the intro.
    */
   public void enter() {
      // Entering the loading state first makes paint skip the 3D scene while the images and the
      // session are reloaded.
      this.setState(7);
      GameGraphics.unloadImages();
      GameEngine.refreshView();
      GameGraphics.loadGameImages();
      Settings.selectedCar = selectedCar;
      GameSession.initGame(0);
      this.resetProgress = 30;
      // This runs while the lights are off and the main camera is active. The intro then fades the
      // light in from tick 10.
      Scene3D.setSceneState(2);
      this.resetProgress = 60;
      this.resetProgress = 100;
      this.setState(10);
   }

   /**
    * Handles key release events for the four direction keys.
    */
   public void keyReleased(int key) {
      switch(key) {
      case Canvas.UP:
         this.buttonHeld[0] = false;
         this.buttonReleased[0] = true;
         break;
      case Canvas.LEFT:
         this.buttonHeld[2] = false;
         this.buttonReleased[2] = true;
         break;
      case Canvas.RIGHT:
         this.buttonHeld[3] = false;
         this.buttonReleased[3] = true;
         break;
      case Canvas.DOWN:
         this.buttonHeld[1] = false;
         this.buttonReleased[1] = true;
      }

   }

   /**
    * Dispatches key-press events to the handler of the current state.
    * Fire confirms selections; up/down navigate menus; the right
    * soft key (-7) pauses the race or leaves the options screen.
    */
   public void keyPressed(int key) {
      switch(state) {
      // ── Racing ───────────────────────────────────────────────────────
      case 1:
         switch(key) {
         case -7:
            // Open the pause menu and remember when the pause began
            pauseStart = System.currentTimeMillis();
            this.setState(3);
            break;
         case Canvas.UP:
            this.buttonHeld[0] = true;
            break;
         case Canvas.LEFT:
            this.buttonHeld[2] = true;
            break;
         case Canvas.RIGHT:
            this.buttonHeld[3] = true;
            break;
         case Canvas.DOWN:
            this.buttonHeld[1] = true;
         }
         break;

      // ── Result panel ─────────────────────────────────────────────────
      case 2:
         // Keys are ignored until the result panel has finished sliding in (30 ticks).
         if (this.stateTimer == 0) {
            this.setState(9);
         }
         break;

      // ── Pause menu ───────────────────────────────────────────────────
      case 3:
         switch(key) {
         case Canvas.UP:
            // Adding 2 modulo 3 moves up one item with wraparound: 0 becomes 2, 2 becomes 1, and 1
            // becomes 0.
            this.menuIndex = (this.menuIndex + 2) % 3; // Cycle up through 3 items
            break;
         case Canvas.DOWN:
            this.menuIndex = (this.menuIndex + 1) % 3; // Cycle down through 3 items
            break;
         case Canvas.FIRE:
            if (this.menuIndex == 0) {
               // Resume: add the paused duration to the race start time so
               // time doesn't count during the pause
               GameSession.startTime += System.currentTimeMillis() - pauseStart;
               this.setState(1);
            } else if (this.menuIndex == 1) {
               this.setState(4); // Open options screen
            } else if (this.menuIndex == 2) {
               this.setState(5); // Show exit confirmation
            }
         }
         break;

      // ── Options screen ───────────────────────────────────────────────
      case 4:
         switch(key) {
         case -7:
         case Canvas.FIRE:
            this.setState(3); // Back to pause menu
            break;
         case Canvas.LEFT:
            if (this.menuIndex == 0) {
               this.game.settings.changeVolume(false); // Decrease volume
            } else {
               GameSettings.toggleOption();
            }
            break;
         case Canvas.RIGHT:
            if (this.menuIndex == 0) {
               this.game.settings.changeVolume(true); // Increase volume
            } else {
               GameSettings.toggleOption();
            }
         }
         break;

      // ── Exit confirmation ─────────────────────────────────────────────
      case 5:
         switch(key) {
         case Canvas.UP:
         case Canvas.DOWN:
            // Works only while menuIndex is 0 or 1, which setState guarantees by resetting it to
            // 0.
            this.menuIndex = 1 - this.menuIndex; // Toggle Yes/No selection
            break;
         case Canvas.FIRE:
            if (this.menuIndex == 0) {
               this.setState(9); // "Yes" → fade out and leave
            } else {
               this.setState(3); // "No" → go back to pause menu
            }
         }
         break;

      // ── Distance tally ───────────────────────────────────────────────
      case 8:
         switch(key) {
         case Canvas.FIRE:
            // The first fire press jumps the tally to its final value. If progress is 0, the else
            // branch is taken straight away, so one press opens the result panel.
            if (this.distanceMeter < GameSession.progress) {
               this.distanceMeter = GameSession.progress; // Instantly snap to final distance
            } else {
               this.setState(2); // Second press → result panel
            }
         }
      }

   }

   /**
    * Main game tick. Updates the state timer and button hold tracking,
    * then runs the logic of the active state.
    */
   public void update() {
      this.frameCounter = GameEngine.updateCount; // Sync frame counter with engine

      // ── Advance the state timer ──────────────────────────────────────
      if (this.stateTimer > 0) {
         --this.stateTimer;
      } else if (this.stateTimer < 0) {
         // A negative timer counts up toward -1 and then switches to pendingState. Nothing shown
         // sets a negative timer, because setState always stores a duration of 0 or more.
         if (this.stateTimer >= -1) {
            // Negative timer has run out: enter the pending state
            this.setState(pendingState);
         } else {
            ++this.stateTimer;
         }
      }

      // ── Per-button hold duration tracking ────────────────────────────
      // buttonHoldFrames values:
      //   -1 = button was held for more than 2 frames, then released
      //    0 = button is not currently held
      //   >0 = number of consecutive frames the button has been held
      for (int i = 0; i < 5; ++i) {
         if (this.buttonHeld[i]) {
            // Hold frames count up without a bound while a key stays down. The -1 marker lasts
            // only one tick, because on the next tick the flag is already cleared and the else
            // branch resets the value to 0.
            ++this.buttonHoldFrames[i];
         } else if (this.buttonReleased[i]) {
            this.buttonReleased[i] = false;
            // A release after 3 or more held frames is reported as -1 for one tick. Shorter taps
            // give no release signal at all.
            if (this.buttonHoldFrames[i] > 2) {
               this.buttonHoldFrames[i] = -1; // Long hold released → special value -1
            } else {
               this.buttonHoldFrames[i] = 0; // Short tap → reset to 0
            }
         } else {
            this.buttonHoldFrames[i] = 0;
         }
      }

      if (blinkTimer > 0) {
         --blinkTimer;
      }

      // ── Per-state game logic ──────────────────────────────────────────
      switch(state) {

      case 0:
         Scene3D.setLightIntensity(1.0F); // Full brightness
         GameSession.step(1);
         if (this.stateTimer <= 0) {
            // Start sequence done → start the race
            raceStartTime = System.currentTimeMillis();
            GameSession.resetRound();
            GameSession.spawnAll();
            this.setState(1);
         }
         break;

      case 1:
         // Main gameplay loop: advance the session and apply player input
         GameSession.step(0);
         GameSession.applyInput(this.buttonHoldFrames);
         break;

      case 2:
      case 3:
      case 4:
      case 5:
      case 7:
         break;

      case 6:
         GameSession.step(2);
         this.distanceMeter = 0.0F; // Reset tally
         if (this.stateTimer <= 0) {
            this.setState(8);
         }
         break;

      case 8:
         GameSession.step(2);
         if (this.stateTimer == 1) {
            // Set once, on the tick before the tally begins counting.
            this.frozenFrame = this.frameCounter;
         }
         if (this.stateTimer == 0) {
            // Count the tally up by a fraction each frame
            // until it matches the actual race distance
            this.distanceMeter += GameSession.progress / 20.0F;
            if (this.distanceMeter >= GameSession.progress) {
               this.distanceMeter = GameSession.progress; // Snap to final value
               // The record check runs on every tick once the tally is full. Because bestDistance
               // is updated here, event 2 fires only once per new best.
               if (GameSession.progress > bestDistance) {
                  // New best distance
                  bestDistance = GameSession.progress;
                  // handleEvent codes are 2 for a new best here and 3 when the result panel opens.
                  this.game.settings.handleEvent(2);
               }
            }
         }
         break;

      case 9:
         if (this.stateTimer > 0) {
            // Fade the lights out as the timer runs down
            Scene3D.setLightIntensity((float)this.stateTimer / this.stateDuration);
         } else {
            // Fade complete: leave this screen
            GameEngine.changeState(1);
         }
         break;

      case 10:
         GameSession.step(1);

         // Elapsed intro ticks are stateDuration - stateTimer, so with a 60-tick intro this block
         // covers elapsed ticks 0 to 30. At elapsed 30 the light factor reaches (30 - 10) / 20 =
         // 1.0.
         if (this.stateDuration - this.stateTimer <= 30) {
            if (this.stateDuration - this.stateTimer == 10) {
               // At tick 10: attach the background image to the scene
               Scene3D.scene.setBackground(Scene3D.background);
            }

            if (this.stateDuration - this.stateTimer > 10) {
               // Ticks 11-30: ramp up lighting from dark to full brightness
               Scene3D.setLightIntensity((this.stateDuration - this.stateTimer - 10) / 20.0F);
            }
         }

         if (this.stateDuration - this.stateTimer <= 20) {
            // Stays at -1 for the first 20 elapsed ticks. After that, at elapsed 40 of 60, the
            // value is 0.2 + introSpeedScale * 2/3.
            Settings.introSpeed = -1.0F;
         } else {
            // Grows with the elapsed part of the intro
            Settings.introSpeed = 0.2F + Settings.introSpeedScale * (this.stateDuration - this.stateTimer)
                    / this.stateDuration;
         }

         if (this.stateTimer <= 0) {
            blinkTimer = 0;
            this.setState(0); // Intro finished → start sequence
         }
         break;

      default:
         GameSession.step(2);
      }

   }

   /**
    * Switches to a new state, saving the old one in previousState and
    * initialising the animation timer for the new state.
    */
   public void setState(int newState) {
      previousState = state;
      state = newState;
      this.stateDuration = 30; // Default animation length
      // Every state change puts the menu cursor back at the first item, including a return from
      // options to the pause menu.
      this.menuIndex = 0;      // Reset menu cursor

      switch(state) {
      case 0:
         this.stateDuration = 30;
         break;
      case 1:
         this.stateDuration = 10;
         break;
      case 2:
         this.game.settings.handleEvent(3);
         break;
      case 3:
         this.stateDuration = 0;
         break;
      case 4:
      case 5:
         this.stateDuration = 0;
         break;
      case 6:
         this.stateDuration = 30;
         break;
      case 7:
         this.scrollOffset = 0;
         this.resetProgress = 0;
         break;
      case 8:
         this.stateDuration = 10;
         this.distanceMeter = 0.0F; // Reset tally to 0, then count up
         break;
      case 10:
         this.stateDuration = 60;
      }

      // State 3 has a duration of 0, so re-entering the pause menu leaves the timer at 0. In state
      // 1 (duration 10), previousState == 0 shows the second title row for 10 ticks after the
      // start.
      this.stateTimer = this.stateDuration;
   }

   /**
    * Paints the current frame: the 3D scene first (except while loading),
    * then the 2D overlay of the active state on top of it.
    */
   public void paint(Graphics g) {
      if (state != 7) {
         Scene3D.renderScene(g);
         g.setColor(8421504);
      }

      switch(state) {

      case 0:
         this.drawTimeBanner(g);
         this.drawSpeedometer(g);
         // Clip to the title strip and show the first title row
         g.setClip(0, 102, 320, 36);
         g.drawImage(GameGraphics.title02Image, 160, 102, Graphics.HCENTER | Graphics.TOP);
         break;

      // The clip set for the title rows must be reset before the branch ends, or later overlays
      // are clipped.
      case 1:
         this.drawTimeBanner(g);
         this.drawSpeedometer(g);

         // Right after the start sequence, show the second title row
         if (this.stateTimer > 0 && previousState == 0) {
            g.setClip(0, 102, 320, 36);
            g.drawImage(GameGraphics.title02Image, 160, 66, Graphics.HCENTER | Graphics.TOP);
         }

         // While blinkTimer runs, blink the fourth title row
         if (blinkTimer > 0 && this.frameCounter % 2 == 0) {
            g.setClip(0, 102, 320, 36);
            g.drawImage(GameGraphics.title02Image, 160, -6, Graphics.HCENTER | Graphics.TOP);
         }

         g.setClip(0, 0, 320, 240); // Reset clip to full screen
         break;

      case 2:
         this.drawResultBanner(g);
         break;

      case 3:
         this.drawMenu(g); // Pause menu
         break;

      case 4:
         this.drawMenu(g); // Options menu
         break;

      case 5:
         this.drawMenu(g); // Exit confirmation
         break;

      case 6:
         // HUD sliding off the screen
         this.drawTimeBanner(g);
         this.drawSpeedometer(g);
         break;

      case 7:
         game.drawLoadingScreen(g);
         break;

      case 8:
         this.drawScoreBanner(g);
         break;

      case 10:
         // Loading screen stays for the first 10 ticks of the intro
         if (this.stateTimer > this.stateDuration - 10) {
            game.drawLoadingScreen(g);
         }
      }

   }

   /**
    * Draws the remaining time in seconds at the top of the screen.
    * It slides in during the start sequence and out after the race;
    * while racing with 10 seconds or less left, it blinks.
    */
   private void drawTimeBanner(Graphics g) {
      int slideDistance = 452; // How far the panel travels off-screen
      int[] offset = new int[]{0, 0};       // [x_offset, y_offset]
      int[] digitPos = new int[]{131, 6};  // Base position of the digits
      // distToEnd is positive only in the first 10 ticks of a state. In state 0 (duration 30), at
      // timer 25 it is 5, so the banner sits at -5 * 452 / 10 = -226 px and reaches 0 when the
      // timer hits 20.
      int distToEnd = this.stateTimer - this.stateDuration + 10; // Ticks until animation end

      if (state == 6) {
         // After the race: panel slides off the top
         if (this.stateTimer >= 0 && this.stateTimer <= 10) {
            int progress = this.stateTimer;
            // In state 6 only the last 10 ticks move the panel. At timer 10 it is at 0, and at
            // timer 0 it is at -452, which is fully off the top.
            offset[1] = -slideDistance + progress * slideDistance / 10;
         }
      } else if (state == 0 && distToEnd > 0 && distToEnd <= 10) {
         // Start sequence: panel slides in from the top
         offset[1] = -distToEnd * slideDistance / 10;
      }

      if (GameSession.timeLeft > 10000L) {
         // More than 10 seconds left: colour 3
         GameGraphics.drawNumber(g, (int)GameSession.timeLeft / 1000, 2,
                 offset[0] + digitPos[0], offset[1] + digitPos[1], 3);
      } else if (state == 1) {
         // Last 10 seconds while racing: blink every 3rd frame
         if (this.frameCounter % 3 == 0) {
            GameGraphics.drawNumber(g, (int)GameSession.timeLeft / 1000, 2,
                    offset[0] + digitPos[0], offset[1] + digitPos[1], 2);
         }
      } else {
         GameGraphics.drawNumber(g, (int)GameSession.timeLeft / 1000, 2,
                 offset[0] + digitPos[0], offset[1] + digitPos[1], 2);
      }
   }

   /**
    * Draws the gauge with its needle and number, and the distance
    * counter at the bottom left of the screen.
    */
   private void drawSpeedometer(Graphics g) {
      int slideDistance = 71; // How far the gauge hides below the screen
      int[] center = new int[]{320, 240}; // Bottom-right anchor of the gauge image
      int distToEnd = this.stateTimer - this.stateDuration + 10;

      if (state == 6) {
         if (this.stateTimer >= 0 && this.stateTimer <= 10) {
            // At state-6 timer 0 the gauge has dropped the full 71 px below its resting anchor.
            // The entry in state 0 is the reverse of this, using distToEnd.
            center[1] += (10 - this.stateTimer) * slideDistance / 10;
         }
      } else if (state == 0 && distToEnd > 0 && distToEnd <= 10) {
         center[1] += distToEnd * slideDistance / 10;
      }

      // Draw the gauge background image
      g.drawImage(GameGraphics.speedometerImage, center[0] + 2, center[1] + 7, Graphics.BOTTOM | Graphics.RIGHT);

      // Rotate the needle's unit vector by up to 225 degrees
      float[] startPoint = new float[]{1.0F, 0.0F};
      // A gaugeRatio of 1 leaves the needle pointing right. A ratio of 0 rotates it 225 degrees.
      Sounds.rotate(startPoint, 225.0F * (1.0F - GameSession.mainBody.gaugeRatio));

      // Draw the needle as a 31px line from the pivot
      g.setColor(201, 171, 11);
      int[] pivot = new int[]{center[0] - 37, center[1] - 34};
      g.drawLine(pivot[0], pivot[1],
              pivot[0] + (int)(31.0F * startPoint[0]),
              pivot[1] - (int)(31.0F * startPoint[1]));

      int speedInKmh = (int)(0.25F * GameSession.mainBody.speed);
      GameGraphics.drawNumber(g, speedInKmh, 3, center[0] - 49, center[1] - 39, 1);

      // Distance counter: progress divided by 144
      int digitX = 12;
      float km = GameSession.progress / 144.0F;
      int kmIntPart = (int)km;
      int kmDigits = 1;

      // Count how many digits the distance has
      while ((kmIntPart /= 10) > 0) {
         ++kmDigits;
      }

      GameGraphics.drawNumber(g, (int)km, kmDigits, digitX, center[1] - 25, 0);
      // Unit label immediately after the digits
      g.drawImage(GameGraphics.kmImage, digitX +
              GameGraphics.digitAdvances[0] * kmDigits + 5, center[1] - 20, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws the distance tally panel that slides in from the left.
    * Flashes the "new record" image when the best distance is reached.
    */
   private void drawScoreBanner(Graphics g) {
      int[] pos = new int[]{160, 80}; // Centre position of the panel
      if (this.stateTimer > 0) {
         // The panel moves in from 320 px to the left. At timer 5 of 10 it is 160 px off, and at 0
         // it is centred.
         pos[0] -= 320 * this.stateTimer / this.stateDuration;
      }

      g.drawImage(GameGraphics.subMenuImage, pos[0], pos[1], Graphics.HCENTER | Graphics.TOP);

      // Flash "new record" every 3rd frame once the tally reaches the best distance
      if (this.distanceMeter >= GameSession.progress
              && GameSession.progress >= bestDistance
              && this.frameCounter % 3 == 0) {
         g.drawImage(GameGraphics.newRecordImage, pos[0], pos[1] + 12, Graphics.HCENTER | Graphics.TOP);
      }

      int kmLabelX = 10;
      int kmDigits = 1;
      float km = this.distanceMeter / 144.0F;
      int kmInt = (int)km;

      // Count digits for right-alignment inside the panel
      while ((kmInt /= 10) > 0) {
         ++kmDigits;
      }

      GameGraphics.drawNumber(g, (int)(this.distanceMeter / 144.0F), kmDigits,
              pos[0] - GameGraphics.digitAdvances[0] * kmDigits + kmLabelX,
              pos[1] + 31, 0);
      // Unit label to the right of the number
      g.drawImage(GameGraphics.kmImage, pos[0] + 15, pos[1] + 37, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws the result panel: the title strip sliding down from the top
    * and the final distance below it.
    */
   private void drawResultBanner(Graphics g) {
      int panelHeight = 36;
      int[] pos = new int[]{160, 63}; // Position when fully visible
      if (this.stateTimer > 0) {
         // The title strip starts fully above the screen, at 63 - 99 = -36, and drops to y 63 over
         // the 30-tick duration.
         pos[1] -= (panelHeight + pos[1]) * this.stateTimer / this.stateDuration;
      }

      // Third title row, clipped to a single strip
      g.setClip(0, pos[1], 320, panelHeight);
      g.drawImage(GameGraphics.title02Image, pos[0],
              pos[1] - panelHeight * 2, Graphics.HCENTER | Graphics.TOP);

      // Distance panel below the title strip
      g.setClip(0, 0, 320, 240);
      pos[1] = 111;
      g.drawImage(GameGraphics.subMenuImage, pos[0], pos[1], Graphics.HCENTER | Graphics.TOP);

      int digitCount = 1;
      int kmInt = (int)(GameSession.progress / 144.0F);

      // Count digits for right-alignment
      while ((kmInt /= 10) > 0) {
         ++digitCount;
      }

      GameGraphics.drawNumber(g, (int)(GameSession.progress / 144.0F), digitCount,
              pos[0] - GameGraphics.digitAdvances[0] * digitCount + 10, pos[1] + 31, 0);
      g.drawImage(GameGraphics.kmImage, pos[0] + 15, pos[1] + 37, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws the pause / options / exit menu panel, with the selector
    * behind the item chosen by menuIndex.
    *
    * Menu layouts:
    *   state 3 → 3-item list (resume / options / exit)
    *   state 4 → volume slider with left/right arrows
    *   state 5 → Yes / No
    */
   private void drawMenu(Graphics g) {
      int[] panelPos = new int[]{160, 47}; // Top-centre-anchored panel position
      int rowSpacing = 26;                  // Vertical distance between menu rows (px)
      int[] rowPos = new int[]{160, panelPos[1] + 47}; // First row, below panel top
      int rowHeight = 11;                   // Height of each row clip window (px)

      g.drawImage(GameGraphics.helpBoxImage, panelPos[0], panelPos[1], Graphics.HCENTER | Graphics.TOP);

      switch(state) {

      case 3: {
         // Pause menu: 3 text rows
         for (int j = 0; j < 3; ++j) {
            if (j == this.menuIndex) {
               g.drawImage(GameGraphics.selectorImage, rowPos[0], rowPos[1], Graphics.HCENTER | Graphics.VCENTER);
            }
            // Clip to a single row's height, then draw the full word list
            g.setClip(0, rowPos[1] - rowHeight / 2, 320, rowHeight);
            g.drawImage(GameGraphics.subMenuButton,
                    rowPos[0], rowPos[1] - rowHeight / 2 - j * rowHeight, Graphics.HCENTER | Graphics.TOP);
            rowPos[1] += rowSpacing; // Move to next row
            g.setClip(0, 0, 320, 240);
         }
         break;
      }

      case 4: {
         // Options menu: label row, then the volume slider row
         g.setClip(0, rowPos[1] - rowHeight / 2, 320, rowHeight);
         g.drawImage(GameGraphics.optionsButton, rowPos[0], rowPos[1] - rowHeight / 2, Graphics.HCENTER | Graphics.TOP);
         rowPos[1] += rowSpacing;
         g.setClip(0, 0, 320, 240);
         g.drawImage(GameGraphics.selectorImage, rowPos[0], rowPos[1], Graphics.HCENTER | Graphics.VCENTER);

         int barWidth = 7;    // Width of each volume bar segment (px)
         int barSpacing = 10; // Distance between segments (px)
         int[] barX = new int[]{rowPos[0] - 10 * barSpacing / 2,
                           rowPos[1] - barWidth / 2 - 2};

         // Left arrow (decrease)
         GameGraphics.drawArrow(g, barX[0] - 9 - 5, rowPos[1] - 7, 0);
         // Right arrow (increase)
         GameGraphics.drawArrow(g, barX[0] + 10 * barSpacing + 5, rowPos[1] - 7, 1);

         // 10 bars; the left or right half of the bar image marks filled/empty
         for (int vol_bar = 0; vol_bar < 10; ++vol_bar) {
            g.setClip(barX[0], 0, barWidth, 240);
            // Bar n counts as filled when n * 10 is below volume, so level 35 fills bars 0 to
            // 3. This assumes a level range of about 0 to 100.
            if (vol_bar * 10 < GameSettings.volume) {
               g.drawImage(GameGraphics.volumeImage, barX[0], barX[1], Graphics.TOP | Graphics.LEFT);
            } else {
               // Drawing the image one bar width further left shows its second half inside the
               // clip.
               g.drawImage(GameGraphics.volumeImage, barX[0] - barWidth, barX[1], Graphics.TOP | Graphics.LEFT);
            }
            barX[0] += barSpacing;
         }
         break;
      }

      case 5: {
         // Yes/No confirmation (2 rows)
         for (int j = 0; j < 2; ++j) {
            if (j == this.menuIndex) {
               g.drawImage(GameGraphics.selectorImage, rowPos[0], rowPos[1], Graphics.HCENTER | Graphics.VCENTER);
            }
            g.setClip(0, rowPos[1] - rowHeight / 2, 320, rowHeight);
            g.drawImage(GameGraphics.yesNoImage,
                    rowPos[0], rowPos[1] - rowHeight / 2 - j * rowHeight, Graphics.HCENTER | Graphics.TOP);
            g.setClip(0, 0, 320, 240);
            rowPos[1] += rowSpacing;
         }
         break;
      }

      }

      g.setClip(0, 0, 320, 240); // Ensure clip is clean before returning
   }
}
