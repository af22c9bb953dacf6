/*
 * Drives the menus through GameHost as a player would. Each key press waits until the game shows
 * the expected screen, selection or volume, so the tests follow the game's own timing. Screens are
 * matched by the number in the menu's screen field. A second start on the record store that the
 * first run left checks what the game keeps across an exit. The last test calls the text-wrapping
 * drawer directly by reflection, with no menu involved.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest {
	/**
	 * The highlighted item of whatever screen the engine is showing, read from its selection
	 * field.
	 */
	static int selection(GameHost game) throws Exception {
		return (Integer) GameHost.field(game.screen(), "selection");
	}

	/** Moves the selection of a settled menu screen to the item, with right presses. */
	static void select(GameHost game, int item) throws Exception {
		// Each wait expects the selection to grow by exactly one, so the item must lie at or after
		// the current selection.
		while(selection(game) != item) {
			int next = selection(game) + 1;
			game.key(GameHost.RIGHT, () -> selection(game) == next);
		}
	}

	static void open(GameHost game, int item, int screen) throws Exception {
		select(game, item);
		game.key(GameHost.FIRE, () -> game.menuShows(screen));
	}

	@Test
	public void theMainMenuWrapsAndOpensItsItems() throws Exception {
		GameHost game = GameHost.startToMenu();
		// From the first item, left wraps round to the last, 4, and right wraps back to 0.
		game.key(GameHost.LEFT, () -> selection(game) == 4);
		game.key(GameHost.RIGHT, () -> selection(game) == 0);

		open(game, 0, 11); // Play: the car select
		game.key(GameHost.BACK, () -> game.menuShows(0));
		open(game, 1, 1); // Options
		open(game, 0, 5); // its volume screen
		game.key(GameHost.BACK, () -> game.menuShows(1));
		game.key(GameHost.BACK, () -> game.menuShows(0));
		open(game, 2, 2); // Help
		open(game, 0, 10); // the instructions
		game.key(GameHost.BACK, () -> game.menuShows(2));
		open(game, 1, 14); // the about screen
		game.key(GameHost.BACK, () -> game.menuShows(2));
		game.key(GameHost.BACK, () -> game.menuShows(0));
		open(game, 3, 3); // Best distance
		game.key(GameHost.BACK, () -> game.menuShows(0));
		select(game, 4); // Exit
		// Firing Exit ends the MIDlet: the host then finds no MIDlet context for it.
		game.key(GameHost.FIRE, game::destroyed);
	}

	@Test
	public void theVolumeStepsWithinItsRangeAndIsKeptAfterExit() throws Exception {
		GameHost game = GameHost.startToMenu();
		open(game, 1, 1);
		open(game, 0, 5);
		// Six steps of 10 overshoot 100 from any start of 40 or more, so the wait shows the volume
		// held at 100. Eleven steps down then overshoot 0 in the same way.
		for(int i = 0; i < 6; i++) game.key(GameHost.RIGHT);
		game.waitUntil(() -> (Integer) game.get("GameSettings", "volume") == 100);
		for(int i = 0; i < 11; i++) game.key(GameHost.LEFT);
		game.waitUntil(() -> (Integer) game.get("GameSettings", "volume") == 0);
		game.key(GameHost.RIGHT, () -> (Integer) game.get("GameSettings", "volume") == 10);
		game.key(GameHost.RIGHT, () -> (Integer) game.get("GameSettings", "volume") == 20);
		game.key(GameHost.BACK, () -> game.menuShows(1));
		game.key(GameHost.BACK, () -> game.menuShows(0));
		select(game, 4);
		game.key(GameHost.FIRE, game::destroyed);

		// The 20 read back after the restart can only come from the record store, since the new
		// start loads fresh statics.
		GameHost again = GameHost.restart("GameMIDlet.jad");
		again.waitUntil(() -> again.state() == 0);
		assertEquals(20, again.get("GameSettings", "volume"));
	}

	@Test
	public void anIncomingEventMutesAndPausesUntilTheNextKeyRelease() throws Exception {
		GameHost game = GameHost.startToMenu();
		Player music = (Player) game.get("Sounds", "music");
		// The platform calls hideNotify when the game is hidden. It mutes to 0, sets the paused
		// flag and stops the music; a stopped MMAPI player drops back to PREFETCHED.
		GameHost.call(game.view(), "hideNotify");
		assertEquals(0, game.get("GameSettings", "volume"));
		assertTrue((Boolean) game.get("GameView", "paused"));
		assertEquals(Player.PREFETCHED, music.getState());

		// SOUND MUTED is written in white on the black band across the screen's middle
		Image screen = Image.createImage(320, 240);
		// Paints one frame off screen and scans the 30 rows from 105 down, across the middle of a
		// 240-pixel-high screen, for any pure white pixel.
		GameHost.call(game.view(), "paint", screen.getGraphics());
		int[] row = new int[320 * 30];
		screen.getRGB(row, 0, 320, 0, 105, 320, 30);
		boolean written = false;
		for(int pixel : row) written |= (pixel & 0xFFFFFF) == 0xFFFFFF;
		assertTrue(written);

		// Releasing any key resumes the music, but the key moves nothing and the volume stays
		// muted at 0.
		game.key(GameHost.RIGHT, () -> !(Boolean) game.get("GameView", "paused"));
		assertEquals(Player.STARTED, music.getState());
		// Leaves the menu time to act on the RIGHT press, had it been passed on, before the
		// selection is checked.
		Thread.sleep(200);
		assertEquals(0, selection(game));
		assertEquals(0, game.get("GameSettings", "volume"));
	}

	/**
	 * Calls drawWrappedText at the origin with the given width and a height of 240. The test below
	 * divides its result by the font height to count lines.
	 */
	static int wrap(GameHost game, Graphics g, String text, int width) throws Exception {
		Method draw = game.loader.loadClass("GameGraphics").getDeclaredMethod("drawWrappedText",
				Graphics.class, String.class, int.class, int.class, int.class, int.class, int.class);
		draw.setAccessible(true);
		return (Integer) draw.invoke(null, g, text, 0, 0, 0, width, 240);
	}

	@Test(timeout = 20000)
	public void wrappedTextEndsAtTrailingSpaceAndSplitsAWordWiderThanTheLine() throws Exception {
		GameHost game = GameHost.start();
		Graphics g = Image.createImage(320, 240).getGraphics();
		int line = g.getFont().getHeight();
		// The trailing space before the newline starts no second line, so the text takes exactly
		// one line's height.
		assertEquals(line, wrap(game, g, "SOUND MUTED \n", 310));
		String word = "MUTEDMUTEDMUTEDMUTEDMUTED";
		// A single word twice the line's width has to be split. Two or three lines are accepted,
		// since where the split falls depends on the character widths.
		int lines = wrap(game, g, word, g.getFont().stringWidth(word) / 2) / line;
		assertTrue(lines == 2 || lines == 3);
	}
}
