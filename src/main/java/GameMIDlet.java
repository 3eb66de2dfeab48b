/*
 * Maps the MIDlet lifecycle onto GameController.handleLifecycle codes: 1 once, on a new thread
 * after the first start; 3 on later starts; 2 on pause; 4 on destroy.
 */
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
    private boolean started;

    protected void startApp() {
        if (started) {
            GameController.instance.handleLifecycle(3);
            return;
        }
        started = true;
        // Set before the controller is built, because ScreenManager.setScreen gets the Display
        // through this MIDlet.
        ScreenManager.midlet = this;
        new GameController();
        new Thread(this).start();
    }

    public void run() {
        GameController.instance.handleLifecycle(1);
    }

    protected void pauseApp() {
        GameController.instance.handleLifecycle(2);
    }

    protected void destroyApp(boolean unconditional) {
        GameController.instance.handleLifecycle(4);
    }
}
