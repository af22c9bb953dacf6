import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts GameMIDlet in MicroEmulator's Headless host, as the README's start does in the window,
 * with a file record store under target/home. The emulator loads the game's classes in a class
 * loader of its own (fresh statics each start), so they are reached by reflection.
 */
class GameHost {
	/**
	 * These are the key codes the game's view receives from the emulator's display.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

	final MIDlet midlet;
	final ClassLoader loader;

	private GameHost(MIDlet midlet) {
		this.midlet = midlet;
		// The MIDlet's loader is the emulator's, so get and set reach the running game's statics,
		// not copies on the test's class path.
		this.loader = midlet.getClass().getClassLoader();
	}

	/** A first start, on an empty record store. */
	static GameHost start() throws Exception {
		// Deleting the emulator's folder under user.home empties the file record store, so the
		// game starts as if for the first time.
		wipe(new File(System.getProperty("user.home"), ".microemulator"));
		return restart("GameMIDlet.jad");
	}

	/** A start on the record store that earlier starts left. */
	static GameHost restart(String jad) throws Exception {
		Headless.main(new String[] {"--rms", "file", "--propertiesjad", jad,
				"--appclasspath", "target/classes", "GameMIDlet"});
		return new GameHost(MIDletBridge.getCurrentMIDlet());
	}

	/** Starts and waits for the main menu's first screen. */
	static GameHost startToMenu() throws Exception {
		GameHost game = start();
		game.waitUntil(() -> game.state() == 0 && game.menuShows(0));
		return game;
	}

	private static void wipe(File f) {
		File[] children = f.listFiles();
		// listFiles gives null for a plain file or a missing path. Children go first because a
		// directory must be empty to delete.
		if(children != null) for(File c : children) wipe(c);
		f.delete();
	}

	boolean destroyed() {
		// The context is gone once the MIDlet is destroyed.
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	int state() throws Exception {
		return (Integer) get("GameEngine", "currentState");
	}

	Object screen() throws Exception {
		// states is indexed by currentState.
		return ((Object[]) get("GameEngine", "states"))[state()];
	}

	/** The menu is settled on the screen: no transition runs. */
	boolean menuShows(int screen) throws Exception {
		Object menu = screen();
		return (Integer) field(menu, "screen") == screen && (Integer) field(menu, "transitionFrames") == 0;
	}

	int raceState() throws Exception {
		return (Integer) get("CarRaceScreen", "state");
	}

	Object view() throws Exception {
		return field(midlet, "view");
	}

	/** A key pressed and released, through the emulator's display as the keypad sends it. */
	void key(int code) {
		// Both are sent because some of the game's reactions, such as ending a pause, come on the
		// release.
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
	}

	/** key, then waits until the condition holds. */
	void key(int code, Callable<Boolean> until) throws Exception {
		key(code);
		waitUntil(until);
	}

	void waitUntil(Callable<Boolean> condition) throws Exception {
		// A condition that never holds fails the test after 20 s instead of hanging it.
		long end = System.currentTimeMillis() + 20000;
		while(!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	Object get(String cls, String name) throws Exception {
		return fieldOf(loader.loadClass(cls), name).get(null);
	}

	void set(String cls, String name, Object value) throws Exception {
		fieldOf(loader.loadClass(cls), name).set(null, value);
	}

	static Object field(Object o, String name) throws Exception {
		return fieldOf(o.getClass(), name).get(o);
	}

	static Object call(Object o, String name, Object... args) throws Exception {
		// Only declared methods are searched, and the first one with a matching name and argument
		// count is taken.
		for(Method m : o.getClass().getDeclaredMethods()) {
			if(m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static Field fieldOf(Class<?> c, String name) throws Exception {
		// Only the class's own fields are found, not inherited ones.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
