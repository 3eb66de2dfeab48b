/*
 * Builds menu screens from the MENUS table. createMenu decodes one row into a title, up to two
 * soft-key options and a list of items. items and actions are parallel vectors, so the same index
 * gives an item and its command and argument. Selection skips type 2 items. An attached
 * GameController can adjust each new menu and refuse commands. Command 1 opens another menu
 * directly; every other command goes through ScreenManager.sendCommand.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Screen {
    /**
     * One row a menu: title string (-1: the logo), parent, left soft key string, command and arg,
     * then for each item its string (-1: empty), type, command and arg. Command 1 opens menu arg.
     */
    private static final int[][] MENUS = {
        {-1, -1, -1, 0, 0, 3, 3, 20, 0, 1, 3, 21, 0, 4, 3, 1, 1, 5, 3, 24, 0, 6, 3, 1, 7, 7, 3, 0, 0},
        {4, 0, -1, 0, 0, 8, 1, 2, 0},
        {12, -1, -1, 0, 0, 13, 3, 19, 0, 5, 3, 24, 0, 14, 3, 1, 0},
        {15, 0, 3, 22, 0, -1, 2, -1, 0},
        {1, 0, -1, 0, 0, 16, 2, -1, 0, 17, 3, 23, 0, 18, 3, 1, 0},
        {8, -1, -1, 0, 0, 20, 2, -1, 0, 17, 3, 6, 0, 18, 3, 7, 0},
        {5, 0, -1, 0, 0, 21, 2, -1, 0},
        {6, 0, -1, 0, 0, -1, 2, -1, 0, 44, 2, -1, 0}
    };
    /**
     * When null, menus are left as built and every command is allowed.
     */
    private static GameController controller;
    public static int backgroundId = -1;
    public static int logoId = -1;
    /**
     * Shared by all menus and loaded on the first draw. Once loaded, they are not reloaded even if
     * backgroundId or logoId change.
     */
    private static Image background;
    private static Image logo;
    public int width;
    public int selected = -1;
    String title;
    private int titleStyle;
    MenuItem header;
    private int headerColour;
    private Vector items = new Vector();
    private Vector actions = new Vector();
    /**
     * Slot 0 is the left soft key and slot 1 the right; each holds a command and its argument.
     */
    private int[][] options = new int[2][];

    public MenuScreen(String title, int parent) {
        this.title = title;
        // Leaves an 8 px margin at each side.
        width = screenWidth - 16;
        if (parent >= 0) {
            // A parent menu gets a right soft key with string 2 that opens it through command 1.
            addOption(1, ResourceManager.getString(2), 1, parent);
        }
    }

    public static void setController(GameController gameController) {
        controller = gameController;
    }

    public static MenuScreen createMenu(int id) {
        int[] row = MENUS[id];
        // For example, row 1, {4, 0, -1, 0, 0, 8, 1, 2, 0}, gives title string 4, a right key back
        // to menu 0, no left key, and one toggle item with string 8 and command 2.
        MenuScreen menu = new MenuScreen(row[0] < 0 ? null : ResourceManager.getString(row[0]), row[1]);
        menu.titleStyle = row[0] < 0 ? 1 : 0;
        if (row[2] >= 0) {
            menu.addOption(0, ResourceManager.getString(row[2]), row[3], row[4]);
        }
        // Items start at index 5, in groups of four: string, type, command and argument.
        for (int i = 5; i < row.length; i += 4) {
            menu.add(new MenuItem(row[i] < 0 ? "" : ResourceManager.getString(row[i]), menu.width, row[i + 1]), row[i + 2], row[i + 3]);
        }
        if (controller != null) {
            controller.prepareMenu(menu, id);
        }
        return menu;
    }

    public void add(MenuItem item, int command) {
        add(item, command, 0);
    }

    private void add(MenuItem item, int command, int arg) {
        items.addElement(item);
        actions.addElement(new int[]{command, arg});
        // The first item that is not type 2 gets the selection. If every item is type 2, selected
        // stays -1.
        if (selected == -1 && item.type != 2) {
            selected = items.size() - 1;
        }
    }

    public void addOption(int slot, String label, int command, int arg) {
        setMenuLabel(label, slot);
        options[slot] = new int[]{command, arg};
    }

    public void select(int index) {
        selected = index;
    }

    /**
     * Both vectors are changed together so indices stay aligned.
     */
    public void removeItem(int index) {
        items.removeElementAt(index);
        actions.removeElementAt(index);
    }

    public int getOptionValue(int index) {
        return item(index).value;
    }

    public void setOptionValue(int index, int value) {
        item(index).value = value;
    }

    public void setTitle(String text, int style) {
        title = text;
        titleStyle = style;
    }

    public void setTitleStyle(int style) {
        titleStyle = style;
    }

    public void setHeader(String text, int colour) {
        header = new MenuItem(text, width, 2);
        headerColour = colour == -1 ? 0xFFFF80 : colour;
    }

    public void setItemText(int index, String text) {
        items.setElementAt(new MenuItem(text, width, item(index).type), index);
    }

    MenuItem item(int index) {
        return (MenuItem) items.elementAt(index);
    }

    protected void key(int slot, int action) {
        MenuItem item = selected < 0 ? null : item(selected);
        int[] command = selected < 0 ? null : (int[]) actions.elementAt(selected);
        int[] run = slot >= 0 ? options[slot] : null;
        if (action == UP || action == DOWN) {
            // Moves to the nearest selectable item in that direction without wrapping. If there is
            // none, the selection is unchanged.
            for (int i = selected + (action == UP ? -1 : 1); i >= 0 && i < items.size(); i += action == UP ? -1 : 1) {
                if (item(i).type != 2) {
                    selected = i;
                    break;
                }
            }
        } else if (item != null && item.type == 1 && (action == FIRE || action == LEFT || action == RIGHT)) {
            item.value ^= 1;
            run = command;
        } else if (action == FIRE) {
            // An item whose command is -1 falls back to the left soft key option.
            run = command != null && command[0] != -1 ? command : options[0];
        }
        // Repaints before dispatching, so the new selection or toggle shows even if the command
        // switches screens.
        repaint();
        if (run != null && (controller == null || controller.isCommandAllowed(this, run[0]))) {
            if (run[0] == 1) {
                // Opening a submenu skips the command queue and the controller's handleCommand.
                ScreenManager.setScreen(createMenu(run[1]));
            } else {
                ScreenManager.sendCommand(run[0], this);
            }
        }
    }

    protected void draw(Graphics g) {
        if (background == null) {
            background = ResourceManager.getImage(backgroundId);
        }
        if (logo == null) {
            logo = ResourceManager.getImage(logoId);
        }
        g.setColor(0x203060);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        int y = 4;
        g.setColor(0xFFFFFF);
        if (titleStyle == 1 && logo != null) {
            g.drawImage(logo, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += logo.getHeight() + 4;
        } else if (title != null) {
            g.setFont(MenuItem.FONT);
            g.drawString(title, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += MenuItem.FONT.getHeight() + 4;
        }
        if (header != null) {
            g.setColor(headerColour);
            header.draw(g, 8, y);
            y += header.height() + 4;
        }
        for (int i = 0; i < items.size(); i++) {
            g.setColor(0xFFFFFF);
            // The selected row gets a white bar with black text.
            if (i == selected) {
                g.fillRect(8, y, width, item(i).height());
                g.setColor(0);
            }
            item(i).draw(g, 8, y);
            y += item(i).height() + 2;
        }
    }
}
