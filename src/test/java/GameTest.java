/*
 * Drives the whole program in an emulator through the Host helper, checking the screens, game
 * fields and saved record. Test methods run in name order. Each one starts from the screen and
 * progress the previous test left, so reordering or renaming them changes what they test. Setup
 * starts the program, confirms the language menu, chooses item 2 of the sound menu and waits for
 * the main menu.
 */
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** New games, levels played, lost and won, and pauses, in one run of the program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    @BeforeClass
    public static void start() {
        Host.start("memory");
        Host.menu("Language");
        Host.press(Host.LEFT_SOFT);
        Host.choose(Host.menu("Sound"), 2);
        Host.menu(null);
    }

    private static String message() {
        // Waits for a message screen and returns the text of its first item.
        MessageScreen message = (MessageScreen) Host.await(MessageScreen.class);
        return Host.text(message.items[0]);
    }

    @Test
    public void a_newGameWithoutProgressEntersLevelOne() {
        Host.choose(Host.menu(null), 0);
        Host.game(0, 2);
        assertEquals(0, GameModel.dropped);
        Host.press(Host.LEFT_SOFT);
        Host.game(0, 0);
        assertTrue(GameController.gameLoaded);
    }

    @Test
    public void b_pauseAndResumeKeepTheLevel() {
        Host.press(Host.LEFT_SOFT);
        Host.game(0, 1);
        // Waits for the first item to appear, since no item drops during the first eleven timer
        // ticks.
        while (GameModel.itemY < 0) {
            Host.sleep(10);
        }
        int x = GameModel.catcherX;
        Host.action(Canvas.LEFT);
        // The catcher starts centred, so one press moves it a full eighth of the width without
        // hitting the clamp.
        assertEquals(x - Screen.screenWidth / 8, GameModel.catcherX);
        Host.press(Host.RIGHT_SOFT);
        Host.game(0, 2);
        int y = GameModel.itemY;
        // 200 ms is about four timer ticks; the item must not move while the game is paused.
        Host.sleep(200);
        assertEquals(y, GameModel.itemY);
        Host.press(Host.RIGHT_SOFT);
        Host.choose(Host.menu("Paused"), 0);
        Host.game(0, 2);
        assertEquals(y, GameModel.itemY);
        assertEquals(1, GameModel.dropped);
    }

    @Test
    public void c_threeMissedLoseTheLevelWhichStartsAgainPaused() {
        Host.play(false);
        assertEquals("Three missed: the level is lost.", message());
        Host.press(Host.LEFT_SOFT);
        Host.game(0, 2);
        assertEquals(0, GameModel.dropped);
        assertEquals(0, GameModel.missed);
    }

    @Test
    public void d_wonLevelShowsScoresAndProgressThenTheNextLevel() throws Exception {
        Host.play(true);
        // 10 catches at 10 points each, no penalty, a level bonus of 10 and a no-miss bonus of 50
        // make the total of 160 computed in win.
        assertEquals("Caught 10: 100 Missed 0: 0 Level bonus: 10 No miss bonus: 50 Total: 160", message());
        Host.press(Host.LEFT_SOFT);
        MenuScreen progress = Host.menu("Progress");
        assertEquals("1 of 8 levels won", Host.text(progress.header));
        assertEquals("Level 2 is next.", Host.text(progress, 0));
        byte[] saved = ScreenManager.readRecord("gameMS");
        assertEquals(1, saved[0]);
        // Byte 0 of the record holds the levels won, and bytes 1 and 2 hold the score with the
        // high byte first.
        assertEquals(160, saved[1] << 8 | saved[2] & 0xff);
        Host.press(Host.LEFT_SOFT);
        Host.game(1, 0);
    }

    @Test
    public void e_pausingTheProgramInALevelGoesToTheMainMenuAndContinueResumes() throws Exception {
        Host.press(Host.LEFT_SOFT);
        Host.game(1, 1);
        // Pausing and then starting again goes through handleLifecycle(2) and then
        // handleLifecycle(3).
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        MenuScreen main = Host.menu(null);
        assertEquals("Continue", Host.text(main, 0));
        Host.choose(main, 0);
        Host.game(1, 1);
    }

    @Test
    public void f_newGameWithProgressAsksThenStartsOver() throws Exception {
        Host.press(Host.LEFT_SOFT);
        Host.game(1, 2);
        Host.press(Host.RIGHT_SOFT);
        Host.choose(Host.menu("Paused"), 2);
        Host.choose(Host.menu(null), 1);
        MenuScreen ask = Host.menu("New game");
        assertEquals("Your progress will be lost. Start a new game?", Host.text(ask, 0));
        Host.choose(ask, 1);
        Host.game(0, 2);
        assertEquals(0, ScreenManager.readRecord("gameMS")[0]);
        Host.press(Host.LEFT_SOFT);
        Host.game(0, 0);
    }

    @Test
    public void g_winningTheLastLevelEndsTheGameInAbout() throws Exception {
        // Wins levels 1 to 7, returning through the progress menu each time. The eighth win after
        // the loop finishes the game.
        for (int level = 0; level < 7; level++) {
            Host.play(true);
            assertTrue(message().startsWith("Caught 10"));
            Host.press(Host.LEFT_SOFT);
            Host.menu("Progress");
            Host.press(Host.LEFT_SOFT);
            Host.game(level + 1, 0);
        }
        Host.play(true);
        assertEquals("All levels won. Well played!", message());
        Host.press(Host.LEFT_SOFT);
        MenuScreen progress = Host.menu(null);
        assertEquals("All 8 levels won!", Host.text(progress.header));
        assertEquals(8, ScreenManager.readRecord("gameMS")[0]);
        Host.press(Host.LEFT_SOFT);
        Host.menu("About");
    }
}
