import javax.microedition.lcdui.Canvas;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Starts the game in MicroEmulator without a window, presses keys on the shown screen and waits for screens. */
final class Host {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    /** rms: memory, or file under user.home. */
    static void start(String rms) {
        Headless.main(new String[]{"--rms", rms, "--appclassloader", "system", "GameMIDlet"});
    }

    static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        sleep(20);
    }

    static void action(int gameAction) {
        press(ScreenManager.getScreen().getKeyCode(gameAction));
    }

    /** Waits for a shown menu with that title (null: the logo). */
    static MenuScreen menu(String title) {
        for (int i = 0; i < 500; i++) {
            Screen screen = ScreenManager.getScreen();
            if (screen instanceof MenuScreen && (title == null ? ((MenuScreen) screen).title == null : title.equals(((MenuScreen) screen).title))) {
                return (MenuScreen) screen;
            }
            sleep(20);
        }
        fail("no menu " + title + " but " + ScreenManager.getScreen());
        return null;
    }

    /** Waits for the game screen at that level and menu state. */
    static GameModel game(int level, int menuState) {
        GameModel game = (GameModel) await(GameModel.class);
        for (int i = 0; i < 100 && (GameModel.level != level || GameModel.menuState != menuState); i++) {
            sleep(20);
        }
        assertEquals(level, GameModel.level);
        assertEquals(menuState, GameModel.menuState);
        return game;
    }

    static Screen await(Class type) {
        for (int i = 0; i < 500; i++) {
            if (type.isInstance(ScreenManager.getScreen())) {
                return ScreenManager.getScreen();
            }
            sleep(20);
        }
        fail("no " + type + " but " + ScreenManager.getScreen());
        return null;
    }

    static String text(MenuScreen menu, int index) {
        return text(menu.item(index));
    }

    static String text(MenuItem item) {
        String[] lines = item.lines;
        StringBuffer text = new StringBuffer(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            text.append(' ').append(lines[i]);
        }
        return text.toString();
    }

    /** Moves the selection to the item and presses FIRE on it. */
    static void choose(MenuScreen menu, int index) {
        while (menu.selected != index) {
            action(menu.selected < index ? Canvas.DOWN : Canvas.UP);
        }
        action(Canvas.FIRE);
    }

    /** Plays the level shown until its end, under each falling item when catching, beside it when not. */
    static void play(boolean catching) {
        press(LEFT_SOFT);
        while (ScreenManager.getScreen() instanceof GameModel) {
            int target = GameModel.itemX - 10;
            if (!catching) {
                target = GameModel.itemX < Screen.screenWidth / 2 ? Screen.screenWidth : 0;
            }
            int x = GameModel.catcherX;
            if (GameModel.itemY >= 0 && Math.abs(x - target) > Screen.screenWidth / 16) {
                action(x < target ? Canvas.RIGHT : Canvas.LEFT);
            }
            for (int i = 0; i < 10 && x == GameModel.catcherX; i++) {
                sleep(5);
            }
        }
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
