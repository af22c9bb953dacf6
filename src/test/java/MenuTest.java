import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
	@Test
	public void exitSavesBestDistanceAndVolume() throws Exception {
		GameHost game = GameHost.startToMenu();
		game.set("CarRaceScreen", "bestDistance", 2880F);
		game.set("GameSettings", "volume", 70);
		Object menu = game.screen();
		game.key(GameHost.LEFT, () -> (Integer) GameHost.field(menu, "selection") == 4);
		game.key(GameHost.FIRE, game::destroyed);

		GameHost again = GameHost.restart("GameMIDlet.jad");
		again.waitUntil(() -> again.state() == 0);
		assertEquals(2880F, again.get("CarRaceScreen", "bestDistance"));
		assertEquals(70, again.get("GameSettings", "volume"));
	}
}
