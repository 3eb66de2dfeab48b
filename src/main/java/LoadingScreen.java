/*
 * Shows a splash canvas: an image centred on a solid colour. setDelay starts a 100 ms repaint
 * timer. Once the delay has passed, the timer cancels itself and, if command is set, sends that
 * command to ScreenManager. When animated is set, draw adds a progress bar under the image that
 * fills across the width as the delay runs out.
 */
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Screen {
    /**
     * -1 means nothing is sent when the delay ends.
     */
    public int command = -1;
    public boolean animated;
    int image;
    int colour;
    private int barColour;
    private long start;
    private int delay;

    private LoadingScreen(int image, int colour, int barColour) {
        this.image = image;
        this.colour = colour;
        this.barColour = barColour;
    }

    public static LoadingScreen create(int image) {
        return createPlain(image, 0);
    }

    public static LoadingScreen createPlain(int image, int colour) {
        return new LoadingScreen(image, colour, 0x808080);
    }

    public static LoadingScreen createColored(int image, int colour) {
        // The bar uses the complement of the background colour; for example, 0x000000 gives
        // 0xFFFFFF.
        return new LoadingScreen(image, colour, colour ^ 0xFFFFFF);
    }

    public void setDelay(int ms) {
        delay = ms;
        // Saved so that both the timer and draw measure elapsed time from this call.
        start = System.currentTimeMillis();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                repaint();
                if (System.currentTimeMillis() - start >= delay) {
                    timer.cancel();
                    if (command != -1) {
                        ScreenManager.sendCommand(command, LoadingScreen.this);
                    }
                }
            }
        }, 100, 100);
    }

    protected void draw(Graphics g) {
        g.setColor(colour);
        g.fillRect(0, 0, screenWidth, screenHeight);
        Image picture = ResourceManager.getImage(image);
        // The bar's vertical position: 4 px under the image's bottom edge, or under the screen's
        // middle when the image is not loaded.
        int bottom = screenHeight / 2;
        if (picture != null) {
            g.drawImage(picture, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            bottom += picture.getHeight() / 2;
        }
        if (animated && delay > 0) {
            // Clamped so the bar never grows past the width. With a 2000 ms delay, after 500 ms a
            // 240 px wide screen shows 240 * 500 / 2000 = 60 px.
            long elapsed = Math.min(System.currentTimeMillis() - start, delay);
            g.setColor(barColour);
            g.fillRect(0, bottom + 4, (int) (screenWidth * elapsed / delay), 4);
        }
    }

    protected void key(int slot, int action) {
    }
}
