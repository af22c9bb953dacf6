/*
 * Runs the suite check before the game is built. An empty result from CheckMidletsSecutiry counts
 * as passing. On success it creates the registrator and starts a RegThread when the demo mode has
 * elapsed less than 3 or the suite is unregistered. On failure it clears the display, ends the
 * MIDlet and returns false, so startApp stops.
 */
import GlomoReg.GlomoRegistrator;

import glomoRegForms.RegThread;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GlomoRegStarter {
	private static GlomoRegistrator registrator = null;
	private static String midletInfo = "3D Night Fever, icon.png, GameMIDlet";

	public static boolean start(MIDlet midlet) {
		MIDlet midlet1 = midlet;
		boolean validity = false;
		String lint = "";

		// Midlet suite security check
		if((lint = GlomoRegistrator.CheckMidletsSecutiry(midlet1, new String[]{midletInfo})).compareTo("") == 0) {				

			// Instantiates the registrator
			registrator = new GlomoRegistrator(midlet1);
			validity = true;
		}		

		if(validity==true) {
		
			// Instantiates regThread
			RegThread regThread = new RegThread(midlet, registrator);
			
			// Detects Demo mode
			if((registrator.getDemoModeElapsed() < 3) || (registrator.isRegistered() == false)) {
				
				regThread.start();
			}
	
			
		} else {
			try {
				Display.getDisplay(midlet).setCurrent(null);
				midlet.notifyDestroyed();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return validity;
	}
}
