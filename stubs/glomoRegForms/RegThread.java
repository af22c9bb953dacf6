/*
 * Stand-in for the registration library's registration thread: its screens are not rebuilt, so
 * it shows nothing and the game plays on unregistered.
 */
package glomoRegForms;

import GlomoReg.GlomoRegistrator;

import javax.microedition.midlet.MIDlet;

public class RegThread extends Thread {
    public RegThread(MIDlet midlet, GlomoRegistrator registrator) {
    }

    public void run() {
    }
}
