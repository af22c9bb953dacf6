/*
 * Stand-in for the registration library: the suite check is done for real; the registration
 * service is not rebuilt and always answers unregistered.
 */
package GlomoReg;

import javax.microedition.midlet.MIDlet;

public class GlomoRegistrator {
    public GlomoRegistrator(MIDlet midlet) {
    }

    /**
     * The suite check: "" when the suite's MIDlet-1, MIDlet-2, ... attributes are exactly the given
     * entries in order, else a message naming the first one that differs.
     */
    public static String CheckMidletsSecutiry(MIDlet midlet, String[] infos) {
        for (int i = 0; i <= infos.length; i++) {
            String key = "MIDlet-" + (i + 1);
            String value = midlet.getAppProperty(key);
            String expected = i < infos.length ? infos[i] : null;
            if (expected == null ? value != null : !expected.equals(value)) {
                return key + " is \"" + value + "\", expected \"" + expected + "\"";
            }
        }
        return "";
    }

    /** No key, setting or date makes the stand-in answer registered. */
    public boolean isRegistered() {
        return false;
    }

    public int getDemoModeElapsed() {
        return 0;
    }
}
