import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
	@Test
	public void startReachesTheMainMenuWithItsMusic() throws Exception {
		GameHost game = GameHost.startToMenu();
		assertEquals(100, game.get("GameEngine", "loadProgress"));
		assertNotNull(game.get("GameGraphics", "menuButton"));
		assertEquals(50, game.get("GameSettings", "volume"));
		assertEquals(Player.STARTED, ((Player) game.get("Sounds", "music")).getState());
	}
}
