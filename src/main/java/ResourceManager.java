/*
 * Loads text strings and binary resources into static tables keyed by id. Strings come from
 * /text/<group>.txt as id=text lines and are remembered per group so clearGroup can drop them.
 * Binary data comes from the ids listed in GROUPS: PNG images from /<group>/<id>.png, or MIDI
 * bytes from /3/<id>.mid for group 3. Because data is keyed only by id, groups 1 and 2 share the
 * entry for 418.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class ResourceManager {
    /** The ids in each data group: 0 splashes, menu background and logo; 1 and 2 the level background; 3 sounds. */
    private static final short[][] GROUPS = {{414, 415, 416, 417}, {418}, {418}, {10, 11, 12, 13}};
    private static Hashtable strings = new Hashtable();
    private static Hashtable groupIds = new Hashtable();
    private static Hashtable data = new Hashtable();
    /**
     * 1 picks the text after '|'; any other value picks the text before it.
     */
    private static int language;

    public static String[] getLanguageNames() {
        Vector lines = readLines("/lang.txt");
        String[] names = new String[lines.size()];
        lines.copyInto(names);
        return names;
    }

    public static void setLanguage(int index) {
        language = index;
    }

    public static void loadTextGroup(int group) {
        Vector lines = readLines("/text/" + group + ".txt");
        Vector ids = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int equals = line.indexOf('=');
            Integer id = Integer.valueOf(line.substring(0, equals));
            String text = line.substring(equals + 1);
            int bar = text.indexOf('|');
            if (bar != -1) {
                text = language == 1 ? text.substring(bar + 1) : text.substring(0, bar);
            }
            // A literal backslash-n becomes a real newline, which MenuItem splits on.
            strings.put(id, replace(text, "\\n", "\n"));
            ids.addElement(id);
        }
        // Recording the ids lets clearGroup remove exactly the strings this group added.
        groupIds.put(new Integer(group), ids);
    }

    public static void clearGroup(int group) {
        Vector ids = (Vector) groupIds.remove(new Integer(group));
        for (int i = 0; ids != null && i < ids.size(); i++) {
            strings.remove(ids.elementAt(i));
        }
    }

    public static String getString(int id) {
        return (String) strings.get(new Integer(id));
    }

    public static String getFormattedString(int id, String[] args) {
        String text = getString(id);
        for (int i = 0; i < args.length; i++) {
            // Replaces every {i} placeholder with args[i]; for example, "Level {0}" with {"2"}
            // gives "Level 2".
            text = replace(text, "{" + i + "}", args[i]);
        }
        return text;
    }

    public static void loadGroup(int group) {
        for (int i = 0; i < GROUPS[group].length; i++) {
            short id = GROUPS[group][i];
            try {
                // A resource that fails to load is skipped, so getImage returns null for it and
                // callers check for null. Group 3 is stored as a byte array.
                data.put(new Integer(id), group == 3 ? (Object) read("/3/" + id + ".mid") : Image.createImage("/" + group + "/" + id + ".png"));
            } catch (Exception e) {
            }
        }
    }

    public static void unloadGroup(int group) {
        for (int i = 0; i < GROUPS[group].length; i++) {
            // Groups 1 and 2 share id 418, so unloading either one removes that image for both.
            data.remove(new Integer(GROUPS[group][i]));
        }
    }

    public static Image getImage(int id) {
        return (Image) data.get(new Integer(id));
    }

    public static short[] getSoundIds(int group) {
        return GROUPS[group];
    }

    public static Object getSoundData(int id) {
        return data.get(new Integer(id));
    }

    private static String replace(String text, String from, String to) {
        int at;
        while ((at = text.indexOf(from)) != -1) {
            text = text.substring(0, at) + to + text.substring(at + from.length());
        }
        return text;
    }

    private static byte[] read(String path) throws Exception {
        InputStream in = ResourceManager.class.getResourceAsStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int n;
        // Reads in 512-byte chunks until read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static Vector readLines(String path) {
        Vector lines = new Vector();
        try {
            String text = new String(read(path), "UTF-8");
            int start = 0;
            // Splits on '\n' and trims each line, which also removes a trailing '\r', then drops
            // blank lines. A missing file yields an empty vector.
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end == -1) {
                    end = text.length();
                }
                String line = text.substring(start, end).trim();
                if (line.length() > 0) {
                    lines.addElement(line);
                }
                start = end + 1;
            }
        } catch (Exception e) {
        }
        return lines;
    }
}
