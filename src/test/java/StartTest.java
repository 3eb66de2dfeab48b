/*
 * One emulator run with in-memory record stores is shared by all the tests, which run in name
 * order, each starting on the screen the previous one left. A daemon watcher polls
 * ScreenManager.getScreen every 5 ms. It appends each newly current screen to shown and the time
 * it was seen to times, so the first test can check the order and length of the splashes
 * afterwards. The tests then step through the language, sound, help, about, options,
 * pause-and-resume and exit paths using Host.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A first start and the menus, in one run of the program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    /**
     * shown and times grow in step, so times at index i is when shown at index i was first seen;
     * both are shared with the watcher thread.
     */
    private static Vector shown = new Vector();
    private static Vector times = new Vector();

    @BeforeClass
    public static void start() {
        Thread watcher = new Thread() {
            public void run() {
                while (true) {
                    Screen screen = ScreenManager.getScreen();
                    // The screen is compared by identity with the last one recorded, so a screen
                    // counts again only after another screen came between.
                    if (screen != null && (shown.isEmpty() || shown.lastElement() != screen)) {
                        times.addElement(new Long(System.currentTimeMillis()));
                        shown.addElement(screen);
                    }
                    Host.sleep(5);
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
        Host.start("memory");
    }

    @Test
    public void a_firstStartAsksLanguageThenSoundThenShowsSplashes() throws Exception {
        MenuScreen language = Host.menu("Language");
        assertEquals("English", Host.text(language, 0));
        assertEquals("Deutsch", Host.text(language, 1));
        assertEquals(0, language.selected);
        Host.press(Host.LEFT_SOFT);
        MenuScreen sound = Host.menu("Sound");
        // LEFT_SOFT with the default selection 0 is expected to store 0 as the first byte of
        // langPTK.
        assertEquals(0, ScreenManager.readRecord("langPTK")[0]);
        assertEquals("Turn sound on?", Host.text(sound, 0));
        Host.choose(sound, 2);
        MenuScreen main = Host.menu(null);
        // The main menu can be current before the watcher's next poll, so the test waits until the
        // record is complete.
        while (!shown.contains(main)) {
            Host.sleep(5);
        }
        assertFalse(SoundManager.isSoundOn());
        assertEquals("New game", Host.text(main, 0));
        // The screens expected after the sound menu, in order: the white splash, the black splash,
        // then the main menu.
        int first = shown.indexOf(sound) + 1;
        LoadingScreen white = (LoadingScreen) shown.elementAt(first);
        LoadingScreen black = (LoadingScreen) shown.elementAt(first + 1);
        assertEquals(414, white.image);
        assertEquals(0xFFFFFF, white.colour);
        assertEquals(415, black.image);
        assertEquals(0, black.colour);
        assertSame(main, shown.elementAt(first + 2));
        // Each splash lasts from its own timestamp to the next screen's; for example, white seen
        // at 1000 and black at 3050 gives 2050, inside the 1900 to 2900 range.
        long whiteTime = ((Long) times.elementAt(first + 1)).longValue() - ((Long) times.elementAt(first)).longValue();
        long blackTime = ((Long) times.elementAt(first + 2)).longValue() - ((Long) times.elementAt(first + 1)).longValue();
        assertTrue(whiteTime + " ms", whiteTime >= 1900 && whiteTime < 2900);
        assertTrue(blackTime + " ms", blackTime >= 2900 && blackTime < 3900);
    }

    @Test
    public void b_helpAndAbout() {
        Host.choose(Host.menu(null), 2);
        assertTrue(Host.text(Host.menu("Help"), 0).startsWith("Catch the falling items"));
        Host.press(Host.RIGHT_SOFT);
        Host.choose(Host.menu(null), 3);
        MenuScreen about = Host.menu("About");
        assertEquals("Version v1.11", Host.text(about, 0));
        assertEquals("Made by the game team. Art and sound: placeholders.", Host.text(about, 1));
        Host.press(Host.RIGHT_SOFT);
        Host.menu(null);
    }

    @Test
    public void c_pausingTheProgramInAMenuShowsItAgain() throws Exception {
        Host.choose(Host.menu(null), 1);
        MenuScreen options = Host.menu("Options");
        // Pauses and resumes through MIDletAccess; the 300 ms wait gives the program time to show
        // a screen again before the same Options object is expected.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Host.sleep(300);
        assertSame(options, ScreenManager.getScreen());
        assertSame(options, MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
    }

    @Test
    public void d_optionsTurnSoundOnAndSwitchLanguage() throws Exception {
        MenuScreen options = Host.menu("Options");
        // Sound is still off from the first test; FIRE on the current selection is expected to
        // turn it on.
        assertEquals(0, options.getOptionValue(0));
        Host.action(Canvas.FIRE);
        Host.sleep(300);
        assertTrue(SoundManager.isSoundOn());
        Host.choose(Host.menu("Options"), 1);
        MenuScreen language = Host.menu("Language");
        assertEquals(0, language.selected);
        // Switching to German renames the menu to Optionen, keeps the sound value 1 and stores 1
        // in langPTK.
        Host.choose(language, 1);
        MenuScreen optionen = Host.menu("Optionen");
        assertEquals(1, optionen.getOptionValue(0));
        assertEquals("Sprache", Host.text(optionen, 1));
        assertEquals(1, ScreenManager.readRecord("langPTK")[0]);
        Host.press(Host.RIGHT_SOFT);
        assertEquals("Neues Spiel", Host.text(Host.menu(null), 0));
    }

    @Test
    public void e_exitSavesAndEndsTheProgram() throws Exception {
        Host.choose(Host.menu(null), 4);
        // Waits up to 100 times 20 ms, that is 2 s, for the MIDlet to end.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet; i++) {
            Host.sleep(20);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
        // On exit a gameMS record of 7 bytes is expected to have been saved.
        assertEquals(7, ScreenManager.readRecord("gameMS").length);
    }
}
