import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The sound settings and the sound itself: the volume (0-100 in steps of 10, record 2), the
 * looping music, and the short signals for game events.
 */
class GameSettings {
	static Display display = null;
	static int volume = 50;

	void changeVolume(boolean up) {
		// The volume starts at 50 and moves in steps of 10, so it stays a multiple of 10 between 0
		// and 100.
		volume = Math.max(0, Math.min(100, volume + (up ? 10 : -10)));
		applyVolume();
	}

	/**
	 * Plays the track /musicN.mid in a loop while GameEngine.musicOn.
	 */
	void playMusic(int track) {
		// Any previous player is released first, even when music is off, so at most one plays.
		Sounds.release();
		if(!GameEngine.musicOn) return;

		try {
			Player player = Manager.createPlayer(getClass().getResourceAsStream("/music" + track + ".mid"), "audio/midi");
			// A loop count of -1 repeats the track indefinitely.
			player.setLoopCount(-1);
			player.realize();
			Sounds.music = player;
			// The volume is set after realize, which is when the player's controls can be had.
			applyVolume();
			player.start();
		} catch(Exception e) {
			GameEngine.setMessage(7, "play music exp: "+e);
		}
	}

	private void applyVolume() {
		if(Sounds.music != null) {
			VolumeControl control = (VolumeControl) Sounds.music.getControl("VolumeControl");
			if(control != null) control.setLevel(volume);
		}
	}

	/**
	 * An incoming event stops the music and mutes the sound until the player sets the volume again.
	 */
	void pause() {
		// The volume stays 0 through resume, because resume reapplies whatever volume is set.
		volume = 0;
		applyVolume();
		try {
			if(Sounds.music != null) Sounds.music.stop();
		} catch(Exception e) {
			GameEngine.setMessage(7, "pause music exp: "+e);
		}
	}

	void resume() {
		applyVolume();
		try {
			if(Sounds.music != null) Sounds.music.start();
		} catch(Exception e) {
			GameEngine.setMessage(7, "resume music exp: "+e);
		}
	}

	/**
	 * A short signal: event 2 a new best distance, 3 the result panel.
	 */
	void handleEvent(int event) {
		if(GameEngine.soundOn) {
			try {
				// Note 84 is an octave above 72, played for 200 ms at the current volume.
				Manager.playTone(event == 2 ? 84 : 72, 200, volume);
			} catch(Exception e) {
				GameEngine.setMessage(7, "tone exp: "+e);
			}
		}
		if(GameEngine.vibrationOn) {
			// display must have been set before an event arrives with vibration on.
			display.vibrate(200);
		}
	}

	void save() {
		Sounds.release();
	}

	static void toggleOption() {
		GameEngine.soundOn = !GameEngine.soundOn;
	}
}
