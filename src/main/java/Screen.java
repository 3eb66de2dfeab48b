/*
 * Provides the full-screen canvas base for every screen. Each construction records the display
 * size in static fields that all screens share. paint calls the subclass's draw, then overlays up
 * to two soft-key labels at the bottom corners. keyPressed turns key codes into either a soft-key
 * slot or a game action for the subclass's key method.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Screen extends Canvas {
    public static int screenWidth;
    public static int screenHeight;
    private String[] labels = new String[2];

    public Screen() {
        setFullScreenMode(true);
        // Static, so GameModel, menus and messages all lay out against the most recently
        // constructed screen's size.
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public final void setMenuLabel(String label, int slot) {
        labels[slot] = label;
        repaint();
    }

    protected abstract void draw(Graphics g);

    /** slot is 0 or 1 for the soft keys, -1 for any other key, whose game action is given. */
    protected abstract void key(int slot, int action);

    protected final void paint(Graphics g) {
        draw(g);
        Font font = MenuItem.FONT;
        g.setFont(font);
        for (int i = 0; i < 2; i++) {
            if (labels[i] != null) {
                // The left label sits at x = 2. The right label is right-aligned with a 2 px
                // margin.
                int x = i == 0 ? 2 : screenWidth - 2 - font.stringWidth(labels[i]);
                g.setColor(0);
                g.fillRect(x - 2, screenHeight - font.getHeight(), font.stringWidth(labels[i]) + 4, font.getHeight());
                g.setColor(0xFFFFFF);
                g.drawString(labels[i], x, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            // Key code -6 becomes slot 0 and -7 becomes slot 1, with action 0.
            key(-6 - keyCode, 0);
            return;
        }
        key(-1, getGameAction(keyCode));
    }

    protected void showNotify() {
        // Records which canvas is actually displayed; ScreenManager.getScreen returns it.
        ScreenManager.shown = this;
    }
}
