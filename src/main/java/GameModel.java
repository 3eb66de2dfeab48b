/*
 * Runs a falling-item catching game on a canvas, with its state held in static fields that
 * GameController also reads and sets. A 50 ms timer calls tick, which counts frames. While
 * menuState is 1 and this canvas is the shown screen, tick advances one item at a time down toward
 * the catcher. It repaints each tick during play, and otherwise only when needsRedraw is set. Each
 * catch or miss updates the stats and the score. Three misses end the level with a message, and
 * catching or missing all ten items calls win. After the message screen closes, showNotify sends
 * the follow-up command.
 */
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameModel extends Screen {
    /**
     * Items dropped per level.
     */
    private static final int ITEMS = 10;
    /**
     * Side of the square item, in pixels.
     */
    private static final int SIZE = 10;
    /**
     * Width of the catcher bar, in pixels.
     */
    private static final int CATCHER = 30;
    public static MenuItem[] cache = new MenuItem[8];
    public static boolean pendingLoad;
    /**
     * 1 means playing. Any other value freezes the item and shows the overlay text.
     */
    public static int menuState;
    public static Screen currentScreen;
    public static int frame;
    public static int dropped;
    public static int level = -1;
    public static int continues;
    public static int startScore;
    /**
     * Running score kept shifted left by 8 bits; draw shows it as scoreShift >> 8.
     */
    public static int scoreShift;
    public static int scoreScale = 10;
    public static int[] stats = new int[4];
    public static boolean needsRedraw;
    public static boolean dirty;
    static int catcherX;
    static int itemX;
    /**
     * -1 means no item is falling.
     */
    static int itemY = -1;
    static int caught;
    static int missed;
    private static Image background;
    private static String status;
    private static Timer timer;

    public GameModel() {
        level = 0;
        currentScreen = this;
        restart();
    }

    public static void selectLevel(int index) {
        level = index;
    }

    public static void initLevel(int index) {
        level = index;
        menuState = 0;
        reset();
    }

    public static void prepare() {
        background = ResourceManager.getImage(418);
        needsRedraw = true;
    }

    public static void reset() {
        // Multiplication binds tighter than the shift. For example, startScore 3 with scoreScale
        // 10 gives 30 << 8 = 7680, which is drawn as 30.
        scoreShift = startScore * scoreScale << 8;
        dropped = 0;
        caught = 0;
        missed = 0;
        itemY = -1;
        for (int i = 0; i < stats.length; i++) {
            stats[i] = 0;
        }
        // Centres the catcher; a 240 px wide screen gives (240 - 30) / 2 = 105.
        catcherX = (screenWidth - CATCHER) / 2;
        dirty = true;
    }

    public static void restart() {
        // Keeps a single timer, so repeated calls do nothing. endSession cancels it and clears the
        // field so the next call starts a fresh one.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    tick();
                }
            }, 50, 50);
        }
    }

    public static void unload() {
        background = null;
    }

    public static void endSession() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static void clearProgress() {
        continues = 0;
    }

    private static void tick() {
        frame++;
        // Uses the shown screen, which is set in showNotify, so a message or menu on top of the
        // game stops the item from moving.
        if (menuState == 1 && ScreenManager.getScreen() instanceof GameModel) {
            step();
        }
        if (needsRedraw || menuState == 1) {
            needsRedraw = false;
            currentScreen.repaint();
        }
    }

    private static void step() {
        if (itemY < 0) {
            // frame is never reset here, so the first eleven timer ticks never drop an item.
            if (dropped < ITEMS && frame > 10) {
                // Masking off the sign bit keeps the remainder non-negative, so itemX falls in 0
                // to screenWidth - SIZE - 1.
                itemX = (GameController.nextRandom() & 0x7fffffff) % (screenWidth - SIZE);
                itemY = 0;
                dropped++;
            }
            return;
        }
        // The item moves faster at higher levels. On a 320 px tall screen at level 0, it moves 320
        // * 6 / 200 = 9 px per tick.
        itemY += screenHeight * (level + 6) / 200;
        // The item's bottom edge is still above the catcher's top, so nothing is decided yet.
        if (itemY + SIZE < catcherY()) {
            return;
        }
        // Counts as a catch when the item's horizontal span overlaps the catcher's.
        if (itemX + SIZE > catcherX && itemX < catcherX + CATCHER) {
            caught++;
            stats[0] += scoreScale;
            scoreShift += scoreScale << 8;
        } else {
            missed++;
            stats[1] -= 5;
            scoreShift -= 5 << 8;
        }
        itemY = -1;
        dirty = true;
        // The loss is checked first, so a third miss on the tenth item loses rather than wins.
        if (missed >= 3) {
            GameController.showMessage(45, null);
        } else if (dropped >= ITEMS) {
            win();
        }
    }

    private static void win() {
        // stats holds caught points, miss penalties, level bonus and no-miss bonus. Ten catches at
        // level 0 with scoreScale 10 give 100 + 0 + 10 + 50 = 160.
        stats[2] = 10 * (level + 1);
        stats[3] = missed == 0 ? 50 : 0;
        continues = level + 1;
        GameController.levelsWon = (byte) (level + 1);
        GameController.savedScore += stats[0] + stats[1] + stats[2] + stats[3];
        GameController.saveSettings();
        GameController.showScoreScreen(stats[0], stats[1], stats[2], stats[3], caught, missed);
    }

    private static int catcherY() {
        return screenHeight - 30;
    }

    protected void showNotify() {
        super.showNotify();
        // Runs when the game returns from a message screen recorded in currentScreen. Command 13
        // follows a loss and command 11 follows a win. After level 7, level is set to 10 rather
        // than 8.
        if (currentScreen instanceof MessageScreen) {
            currentScreen = this;
            if (missed >= 3) {
                ScreenManager.sendCommand(13, this);
            } else if (dropped >= ITEMS) {
                GameController.gameLoaded = false;
                level = level == 7 ? 10 : level + 1;
                ScreenManager.sendCommand(11, this);
            }
        }
    }

    /**
     * During play, either soft key sends command 12, and left or right moves the catcher.
     * Otherwise, slot 0 starts a new game (command 22 at level 0) when none is loaded, or else
     * resumes. Slot 1 sends command 10.
     */
    protected void key(int slot, int action) {
        if (menuState == 1) {
            if (slot >= 0) {
                ScreenManager.sendCommand(12, this);
            } else if (action == LEFT || action == RIGHT) {
                // Moves by an eighth of the width, for example 30 px on a 240 px screen, and then
                // clamps so the whole bar stays on screen.
                catcherX += (action == LEFT ? -screenWidth : screenWidth) / 8;
                catcherX = Math.max(0, Math.min(screenWidth - CATCHER, catcherX));
            }
        } else if (slot == 0 && !GameController.gameLoaded) {
            level = 0;
            ScreenManager.sendCommand(22, this);
        } else if (slot == 0) {
            menuState = 1;
            GameController.updateMenuLabels();
        } else if (slot == 1) {
            ScreenManager.sendCommand(10, this);
        }
        repaint();
    }

    protected void draw(Graphics g) {
        g.setColor(0x104020);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0xFFFFFF);
        g.fillRect(catcherX, catcherY(), CATCHER, 6);
        if (itemY >= 0) {
            g.setColor(0xFF4040);
            g.fillRect(itemX, itemY, SIZE, SIZE);
        }
        // The status text is rebuilt only after a score change or a reset, not on every frame.
        if (dirty) {
            status = (scoreShift >> 8) + "   " + caught + "/" + ITEMS + "   x" + missed;
            dirty = false;
        }
        g.setColor(0xFFFFFF);
        g.setFont(MenuItem.FONT);
        g.drawString(status, 2, 2, Graphics.TOP | Graphics.LEFT);
        // Before the first item drops, this shows the level title. The title is formatted once per
        // level and cached, and the cache has 8 slots indexed by level. After the first drop it
        // shows string 12.
        if (menuState != 1) {
            String text = ResourceManager.getString(12);
            if (dropped == 0) {
                if (cache[level] == null) {
                    cache[level] = new MenuItem(ResourceManager.getFormattedString(22, new String[]{Integer.toString(level + 1)}), screenWidth, 2);
                }
                text = cache[level].lines[0];
            }
            g.drawString(text, screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
