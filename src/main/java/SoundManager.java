/*
 * Keeps one prepared MIDI player per sound id and plays at most one sound at a time. Turning sound
 * off stops the playing sound, and playSound does nothing while sound is off.
 */
import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {
    private static boolean enabled;
    private static Hashtable players = new Hashtable();
    private static Player playing;

    public static void setEnabled(boolean on) {
        enabled = on;
        if (!on) {
            stopAll();
        }
    }

    public static boolean isSoundOn() {
        return enabled;
    }

    public static void loadSound(byte[] data, short id) {
        try {
            Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
            player.realize();
            // Realizing and prefetching here readies the player before start. Any failure leaves
            // the id without a player, so playSound ignores it.
            player.prefetch();
            players.put(new Integer(id), player);
        } catch (Exception e) {
        }
    }

    public static void playSound(int id, int loops) {
        if (!enabled) {
            return;
        }
        // Stops the current sound first, so only one plays at a time.
        stopAll();
        Player player = (Player) players.get(new Integer(id));
        if (player != null) {
            try {
                // Passed as the Player loop count, where -1 means loop until stopped.
                player.setLoopCount(loops);
                player.start();
                playing = player;
            } catch (Exception e) {
            }
        }
    }

    public static void stopAll() {
        if (playing != null) {
            try {
                playing.stop();
            } catch (Exception e) {
            }
            playing = null;
        }
    }
}
