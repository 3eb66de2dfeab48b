/*
 * Draws a centred box of wrapped text lines on top of the parent screen's current picture.
 * Pressing the left soft key, whose label is set at construction, sends command 14.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends Screen {
    MenuItem[] items;
    private int width;
    private Screen parent;

    public MessageScreen(MenuItem[] items, int width, Screen parent, String label) {
        this.items = items;
        this.width = width;
        this.parent = parent;
        setMenuLabel(label, 0);
    }

    protected void draw(Graphics g) {
        // The parent is drawn first so the box overlays it instead of a blank screen.
        parent.draw(g);
        // Adds 4 px of padding above and below the lines.
        int height = 8;
        for (int i = 0; i < items.length; i++) {
            height += items[i].height();
        }
        int x = (screenWidth - width) / 2;
        int y = (screenHeight - height) / 2;
        g.setColor(0x000040);
        g.fillRect(x, y, width, height);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, width - 1, height - 1);
        y += 4;
        for (int i = 0; i < items.length; i++) {
            items[i].draw(g, x, y);
            y += items[i].height();
        }
    }

    protected void key(int slot, int action) {
        if (slot == 0) {
            ScreenManager.sendCommand(14, this);
        }
    }
}
