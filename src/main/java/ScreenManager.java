/*
 * Queues commands from any thread and runs them in order on one worker thread, which starts with
 * the first command. Command 0 calls handleLifecycle(4) and then ends the MIDlet; every other
 * command goes to GameController.handleCommand with its source. Also tracks the current screen and
 * the one before it for popScreen. Stores a single record per named record store.
 */
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class ScreenManager implements Runnable {
    static MIDlet midlet;
    static Screen shown;
    private static Screen current;
    private static Screen kept;
    private static Vector queue = new Vector();
    private static Thread thread;

    public static void sendCommand(int command, Object source) {
        synchronized (queue) {
            queue.addElement(new Object[]{new Integer(command), source});
            // The worker is created lazily, under the same lock, so only one ever starts.
            if (thread == null) {
                thread = new Thread(new ScreenManager());
                thread.start();
            }
            // Wakes the worker if it is waiting on an empty queue.
            queue.notify();
        }
    }

    public void run() {
        while (true) {
            Object[] next;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                    }
                }
                next = (Object[]) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            int command = ((Integer) next[0]).intValue();
            if (command == 0) {
                GameController.instance.handleLifecycle(4);
                midlet.notifyDestroyed();
            } else {
                GameController.instance.handleCommand(command, next[1]);
            }
        }
    }

    public static void setScreen(Screen screen) {
        if (screen == null) {
            return;
        }
        // Remembers the previous screen for popScreen unless it was a loading screen, so going
        // back skips splashes. Setting the same screen again keeps the remembered one.
        if (current != screen && !(current instanceof LoadingScreen)) {
            kept = current;
        }
        current = screen;
        Display.getDisplay(midlet).setCurrent(screen);
    }

    /**
     * Returns the screen reported by showNotify, which can lag behind current until the display
     * actually switches.
     */
    public static Screen getScreen() {
        return shown;
    }

    public static void popScreen() {
        setScreen(kept);
    }

    public static byte[] readRecord(String name) throws Exception {
        // false means a missing store throws instead of being created.
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    public static void writeRecord(byte[] data, String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            // Record 1 is the only record used; the first write adds it and later writes overwrite
            // it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }
}
