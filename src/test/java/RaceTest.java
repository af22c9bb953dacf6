/*
 * Plays races in the emulator host. From the main menu, fire opens the car select, and race()
 * picks car 1 and waits for engine state 2 with race state 1. The tests watch the distance and the
 * clock, force the time up by setting the time limit to zero, and walk the pause menu's entries. A
 * restart on the record store the run left shows whether the best distance is kept.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RaceTest {
	static int slide(GameHost game) throws Exception {
		// slideFrames counts the car select's carousel animation, and zero means it has settled.
		return (Integer) GameHost.field(game.screen(), "slideFrames");
	}

	static GameHost carSelect() throws Exception {
		GameHost game = GameHost.startToMenu();
		// The wait also needs the carousel to be at rest, so the first slide key starts from a
		// settled screen.
		game.key(GameHost.FIRE, () -> game.menuShows(11) && slide(game) == 0);
		return game;
	}

	/** The car select's carousel, moved with the key to the car, once settled. */
	static void slideTo(GameHost game, int key, int car) throws Exception {
		// Both the new car and a finished slide are awaited before the next press is sent.
		game.key(key, () -> slide(game) == 0 && MenuTest.selection(game) == car);
	}

	static GameHost race() throws Exception {
		GameHost game = carSelect();
		// Car 1 is one step right of car 0.
		slideTo(game, GameHost.RIGHT, 1);
		game.key(GameHost.FIRE, () -> game.state() == 2 && game.raceState() == 1);
		return game;
	}

	static float timeLeft(GameHost game) throws Exception {
		// The game keeps timeLeft as a long; here it is widened to float for the comparisons with
		// tolerance below.
		return (Long) game.get("GameSession", "timeLeft");
	}

	@Test
	public void theCarSelectWrapsAndBackReturnsToTheMenu() throws Exception {
		GameHost game = carSelect();
		// From car 0, left wraps round to the last car, 2, and right wraps back to 0.
		slideTo(game, GameHost.LEFT, 2);
		slideTo(game, GameHost.RIGHT, 0);
		game.key(GameHost.BACK, () -> game.menuShows(0));
	}

	@Test
	public void aRaceRunsUntilTheTimeIsUpAndANewBestIsKept() throws Exception {
		GameHost game = race();
		assertEquals(1, game.get("Settings", "selectedCar"));
		Object car = game.get("GameSession", "mainBody");
		float start = ((float[]) GameHost.field(car, "position"))[0];
		float clock = timeLeft(game);
		// Waits for more than 1000 units of progress, then checks that both the car and the clock
		// have moved on.
		game.waitUntil(() -> (Float) game.get("GameSession", "progress") > 1000);
		assertTrue(((float[]) GameHost.field(car, "position"))[0] > start);
		assertTrue(timeLeft(game) < clock);

		// A time limit of zero ends the round. Race state 8 with its timer run down is where the
		// finished race settles.
		game.set("GameSession", "timeLimit", 0L);
		game.waitUntil(() -> game.raceState() == 8 && (Integer) GameHost.field(game.screen(), "stateTimer") == 0);
		float distance = (Float) game.get("GameSession", "progress");
		// start wiped the record store, so any finished distance is a new best, and bestDistance
		// takes this run's progress.
		game.waitUntil(() -> (Float) game.get("CarRaceScreen", "bestDistance") == distance);
		// the result panel slides in: its timer is set after the state, so wait for it to start
		game.key(GameHost.FIRE, () -> game.raceState() == 2 && (Integer) GameHost.field(game.screen(), "stateTimer") > 0);
		game.waitUntil(() -> (Integer) GameHost.field(game.screen(), "stateTimer") == 0);
		// A second fire leaves the result panel for the main menu, which runs in engine state 1.
		game.key(GameHost.FIRE, () -> game.state() == 1 && game.menuShows(0));
		MenuTest.select(game, 4);
		game.key(GameHost.FIRE, game::destroyed);

		GameHost again = GameHost.restart("GameMIDlet.jad");
		again.waitUntil(() -> again.state() == 0);
		// The distance only survives the restart if it was saved when the game exited.
		assertEquals(distance, again.get("CarRaceScreen", "bestDistance"));
	}

	@Test
	public void thePauseMenuResumesWithoutThePausedTimeSetsTheVolumeAndExits() throws Exception {
		GameHost game = race();
		// Back opens the pause menu, race state 3. After 1.5 s there, the clock may have lost at
		// most 0.7 s, so the paused time was not counted.
		game.key(GameHost.BACK, () -> game.raceState() == 3);
		float paused = timeLeft(game);
		Thread.sleep(1500);
		game.key(GameHost.FIRE, () -> game.raceState() == 1);
		Thread.sleep(200);
		assertEquals(paused, timeLeft(game), 700);

		game.key(GameHost.BACK, () -> game.raceState() == 3);
		game.key(GameHost.DOWN, () -> (Integer) GameHost.field(game.screen(), "menuIndex") == 1);
		// Entry 1 opens the volume screen, race state 4, where right raises the volume from 50 to
		// 60.
		game.key(GameHost.FIRE, () -> game.raceState() == 4);
		game.key(GameHost.RIGHT, () -> (Integer) game.get("GameSettings", "volume") == 60);
		game.key(GameHost.BACK, () -> game.raceState() == 3);

		game.key(GameHost.UP, () -> (Integer) GameHost.field(game.screen(), "menuIndex") == 2);
		// Entry 2 opens the exit confirmation, race state 5. Its No, at index 1, returns to the
		// pause menu, and Yes leaves for the main menu.
		game.key(GameHost.FIRE, () -> game.raceState() == 5);
		game.key(GameHost.DOWN, () -> (Integer) GameHost.field(game.screen(), "menuIndex") == 1);
		game.key(GameHost.FIRE, () -> game.raceState() == 3); // No
		game.key(GameHost.UP, () -> (Integer) GameHost.field(game.screen(), "menuIndex") == 2);
		game.key(GameHost.FIRE, () -> game.raceState() == 5);
		game.key(GameHost.FIRE, () -> game.state() == 1 && game.menuShows(0)); // Yes
	}

	@Test
	public void anIncomingEventInTheRaceOpensThePauseMenu() throws Exception {
		GameHost game = race();
		// In a race, hideNotify opens the pause menu as well as pausing the view.
		GameHost.call(game.view(), "hideNotify");
		assertEquals(3, game.raceState());
		assertTrue((Boolean) game.get("GameView", "paused"));
		game.key(GameHost.FIRE, () -> !(Boolean) game.get("GameView", "paused"));
		Thread.sleep(200);
		// The fire that unpauses is not passed on: at entry 0 it would have resumed the race, yet
		// the pause menu stays.
		assertEquals(3, game.raceState());
	}
}
