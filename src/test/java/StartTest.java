/*
 * Runs the game in the emulator without a display and checks its state by reading fields through
 * GameHost, once after starting to the main menu and once from a JAD whose MIDlet-1 entry is
 * rewritten, where nothing may start.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletResourceLoader;

public class StartTest {
	@Test
	public void startReachesTheMainMenuWithItsMusic() throws Exception {
		GameHost game = GameHost.startToMenu();
		assertEquals(100, game.get("GameEngine", "loadProgress"));
		assertNotNull(game.get("GameGraphics", "menuButton"));
		assertEquals(50, game.get("GameSettings", "volume"));
		assertEquals(Player.STARTED, ((Player) game.get("Sounds", "music")).getState());
	}

	@Test
	public void aSuiteWithAnotherMidletEntryEndsAtOnce() throws Exception {
		File jad = File.createTempFile("refused", ".jad");
		// Only the MIDlet-1 name up to its first comma is replaced, so the icon and class parts of
		// that entry stay as they were.
		Files.write(jad.toPath(), new String(Files.readAllBytes(new File("GameMIDlet.jad").toPath()))
				.replaceFirst("MIDlet-1: [^,]*", "MIDlet-1: Another game").getBytes());
		Headless.main(new String[] {"--propertiesjad", jad.getPath(), "--appclasspath", "target/classes", "GameMIDlet"});
		assertNull(MIDletBridge.getCurrentMIDlet());
		// the MIDlet's own classes: no view, so no game thread and no record store
		ClassLoader loader = MIDletResourceLoader.classLoader;
		assertFalse((Boolean) GameHost.fieldOf(loader.loadClass("GameMIDlet"), "started").get(null));
		assertNull(GameHost.fieldOf(loader.loadClass("GameEngine"), "view").get(null));
	}
}
