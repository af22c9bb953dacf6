import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    private static boolean started = false;
    GameView view = null;

    public void startApp() {
        // Runs on every startApp, including each resume from pause, before the view exists on
        // first start.
        // A refused suite check has already ended the MIDlet, so nothing more is built.
        if(!GlomoRegStarter.start(this)) return;
        // The flag is static, so the view and display are built only once per class load; later
        // resumes just reshow the same view.
        if(!started) {
            view = new GameView(this);
            started = true;

            GameSettings.display = Display.getDisplay(this);
        }
        Display.getDisplay(this).setCurrent(view);
    }

    public void pauseApp() {

    }

    public void destroyApp( boolean unconditional ) {
        view.settings.save();
        view.engine.saveRecords();

        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }
}
