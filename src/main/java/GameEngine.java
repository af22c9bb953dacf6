/**
 * Holds the game's shared state and runs a small state machine over three screens. It starts in
 * the loading state -99. The first update() call loads saved records, images and the 3D scene,
 * raising loadProgress and repainting at each step so the view can draw the loading bar, then
 * builds the screens and enters state 0. After that, update, pressKey and releaseKey pass straight
 * to the current screen, and key input is dropped until loading ends. changeState(3) ends the
 * MIDlet instead of switching, and -99 is refused. saveRecords writes record indices 1 and 2 and
 * closes the store, so it relies on loadResources having created storage.
 */
class GameEngine {
	
	static boolean soundOn = true;
	static boolean debugOn = false;
	static boolean vibrationOn = true;
	static boolean musicOn = true;

    final long startDelay = 50;
    long timer = 0;
    int stateStep = 0;
    long loadStart = 0;

    static int currentState;
    static GameState[] states = new GameState[3];
    static int[][] gridCells = new int[5][5];
    static int[] scratch = new int[5];
    RecordStorage storage = null;

    static int loadProgress = 0;
    static String[] messages = new String[10];

    long lastTick = 0;

    static GameView view;
    static int updateCount = 0;

    /**
     * Repaints synchronously, then blocks the calling thread for one second.
     */
    public static void refreshView() {
    	view.repaint();
    	view.serviceRepaints();
    	try{Thread.sleep(1000);}catch(Exception e){}
    }

    public static void setMessage(int type, String msg) {
		messages[type] = msg;
		// Type 7 is the error channel, and only messages of that type are also printed to the
		// console.
		if(type == 7) System.out.println(msg);
    }

    public GameEngine(GameView gameView) {
        view = gameView;

        currentState = -99; // Unloaded state
        loadProgress = 0;
    }

    private void loadResources() {
		storage = new RecordStorage();
		loadRecords();

		loadProgress = 5;
		view.repaint();
		view.serviceRepaints();
        
    	loadProgress = 20;
    	view.repaint();
		view.serviceRepaints();

		Sounds.release();
		GameGraphics.loadCommonImages();

		loadProgress = 40;
		view.repaint();
		view.serviceRepaints();

		Scene3D.loadScene();

		loadProgress = 90;
		view.repaint();
		view.serviceRepaints();
        
		states[0] = new MenuScreen(view);
		states[1] = new MenuScreen(view);
		states[2] = new CarRaceScreen(view);

		loadProgress = 100;
		view.repaint();
		view.serviceRepaints();

        changeState(0);
    }

	public void releaseKey(int keyCode) {
		if(currentState == -99) return; // Don't process in loading state

		states[currentState].keyReleased(keyCode);
	}

    public void pressKey(int keyCode) {
    	if(currentState == -99) return; // Don't process in loading state

        states[currentState].keyPressed(keyCode);
    }

    public void update() {
    	if(GameView.paused) return;

        if(currentState == -99) {
        	loadResources();
            return;
        }

        // Counts updates since the last state change; changeState resets it, and it wraps to 0
        // once it passes 100000.
        if(updateCount++ > 100000) updateCount = 0;

        states[currentState].update();
    }

    public static void changeState(int state) {
        if(state == -99) return; // cannot switch back to the loading state

        if(state == 3) {
            view.midlet.destroyApp(true);
            return;
        }

        currentState = state;

        // The screen's enter() runs before updateCount is cleared.
        states[currentState].enter();
        updateCount = 0;
    }

	private void loadRecords() {
		String[] value = storage.readRecords();
		try{
			// Records are read in store order: first best distance, then volume. A missing or bad
			// value writes the defaults and uses 0 and 50.
			CarRaceScreen.bestDistance = Float.parseFloat(value[0]);
			GameSettings.volume = Integer.parseInt(value[1]);
		}catch(Exception e){
			setMessage(7, "getRank exp: "+e);
			storage.writeDefaults();
			CarRaceScreen.bestDistance = 0;
			GameSettings.volume = 50;
		}
	}

	void saveRecords() {
		storage.updateRecord((CarRaceScreen.bestDistance) + "", 1);
		storage.updateRecord(GameSettings.volume + "", 2);
		storage.close();
	}
}
