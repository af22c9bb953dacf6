import javax.microedition.lcdui.Graphics;

/**
 * A state of the game engine: GameEngine.changeState enters it, the game loop updates it, and
 * GameView paints it and hands it the keys.
 */
interface GameState {
	/**
	 * GameEngine.changeState calls this each time the state is entered.
	 */
	void enter();

	void update();

	void paint(Graphics g);

	void keyPressed(int keyCode);

	void keyReleased(int keyCode);
}
