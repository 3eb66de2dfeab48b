/*
 * A setup step runs this class's main in a child JVM whose user.home is target/restart-home, and
 * that child plays through setup and level 1 with file-backed record stores and then exits. The
 * parent then points user.home at the same directory, so its own start reads what the child saved.
 * Before starting, setup swaps ResourceManager's private static data table for one whose put
 * stalls on key 414 while splashesLoading is true. The tests run in name order on one shared
 * program run, each starting on the screen the previous one left.
 */
import java.io.File;
import java.lang.reflect.Field;
import java.util.Hashtable;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import static org.junit.Assert.assertEquals;

/** A later start: a first run in its own JVM picks German and wins level 1, then the game starts again here, its splash images slow to load. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RestartTest {
    /**
     * Volatile because the test thread clears it while another thread polls it inside put.
     */
    private static volatile boolean splashesLoading = true;

    @BeforeClass
    public static void start() throws Exception {
        File home = new File("target/restart-home");
        // The child reuses this JVM's java binary and classpath; with inheritIO its output appears
        // in the test log.
        Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Djava.awt.headless=true", "-Duser.home=" + home.getAbsolutePath(), "RestartTest").inheritIO().start();
        // Blocks until the child ends; any exit code but 0 fails setup before the second start.
        assertEquals(0, first.waitFor());
        // Set after the child ends and before Host.start, so the file stores come from the child's
        // directory.
        System.setProperty("user.home", home.getAbsolutePath());
        Field data = ResourceManager.class.getDeclaredField("data");
        data.setAccessible(true);
        // Installed before Host.start, so every resource stored in this run passes through this
        // put.
        data.set(null, new Hashtable() {
            public Object put(Object key, Object value) {
                // Only key 414 waits; every other key is stored at once.
                while (splashesLoading && key.equals(new Integer(414))) {
                    Host.sleep(20);
                }
                return super.put(key, value);
            }
        });
        Host.start("file");
    }

    /** The first run: German, no sound, level 1 won, exit from the main menu. */
    public static void main(String[] args) {
        // Clears the home directory so the child begins as a first start and is asked for a
        // language.
        deleteTree(new File(System.getProperty("user.home")));
        Host.start("file");
        // Index 1 is German, so the titles that follow are German.
        Host.choose(Host.menu("Language"), 1);
        Host.choose(Host.menu("Ton"), 2);
        Host.choose(Host.menu(null), 0);
        // The level first shows menu state 2; LEFT_SOFT must bring it to 0 before play can start.
        Host.game(0, 2);
        Host.press(Host.LEFT_SOFT);
        Host.game(0, 0);
        Host.play(true);
        Host.await(MessageScreen.class);
        Host.press(Host.LEFT_SOFT);
        Host.menu("Fortschritt");
        Host.press(Host.RIGHT_SOFT);
        Host.choose(Host.menu(null), 5);
        // Waits for the MIDlet to end, so its saving finishes before System.exit.
        while (MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet) {
            Host.sleep(20);
        }
        System.exit(0);
    }

    /**
     * Depth first: listFiles gives null for a plain file or a missing path, so the recursion ends
     * there.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        file.delete();
    }

    @Test
    public void a_laterStartAppliesTheStoredLanguageAndAsksForSoundAtOnce() {
        assertEquals("Ton einschalten?", Host.text(Host.menu("Ton"), 0));
    }

    @Test
    public void b_soundChosenWhileTheSplashImagesLoadStillEndsInTheMainMenu() {
        Host.choose(Host.menu("Ton"), 2);
        // An image value of -1 shows the loader is still held in put; clearing the flag lets
        // loading finish.
        assertEquals(-1, ((LoadingScreen) Host.await(LoadingScreen.class)).image);
        splashesLoading = false;
        Host.menu(null);
    }

    @Test
    public void c_continueEntersTheLevelAfterTheLastWon() {
        MenuScreen main = Host.menu(null);
        assertEquals("Weiter", Host.text(main, 0));
        Host.choose(main, 0);
        Host.game(1, 0);
    }
}
