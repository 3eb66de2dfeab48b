/*
 * Holds a block of text wrapped to the item width, with 4 px margins on each side. The text is
 * split at newlines, then broken at spaces, or mid-word when no space fits. draw lays the lines
 * out one font height apart. For type 1 it also shows a value label at the right of the first
 * line.
 */
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuItem {
    static final Font FONT = Font.getDefaultFont();
    public int width;
    final int type;
    final String[] lines;
    int value;

    public MenuItem(String text, int width, int type) {
        this.width = width;
        this.type = type;
        Vector wrapped = new Vector();
        int start = 0;
        // The loop runs one index past the end so the text after the last newline is also wrapped;
        // empty text yields one empty line.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '\n') {
                wrap(text.substring(start, i), wrapped);
                start = i + 1;
            }
        }
        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
    }

    private void wrap(String text, Vector wrapped) {
        // Leaves 4 px on each side, which matches the offsets used in draw.
        while (FONT.stringWidth(text) > width - 8) {
            int fit = 1;
            // Grows the prefix while one more character still fits. At least one character is
            // always taken, even if it is wider than the space.
            while (FONT.substringWidth(text, 0, fit + 1) <= width - 8) {
                fit++;
            }
            // Breaks at the last space at or before fit. With no usable space, the word is cut at
            // fit.
            int cut = text.lastIndexOf(' ', fit);
            if (cut <= 0) {
                cut = fit;
            }
            wrapped.addElement(text.substring(0, cut));
            // Trimming drops the space the break left at the start of the next line.
            text = text.substring(cut).trim();
        }
        wrapped.addElement(text);
    }

    int height() {
        return lines.length * FONT.getHeight();
    }

    /** Draws the lines from (x, y), an option with its Off or On value. */
    void draw(Graphics g, int x, int y) {
        g.setFont(FONT);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x + 4, y + i * FONT.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        if (type == 1) {
            // value is 0 or 1 as MenuScreen toggles it, which picks string 10 or 11. The label is
            // right-aligned on the first line.
            g.drawString(ResourceManager.getString(10 + value), x + width - 4, y, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
