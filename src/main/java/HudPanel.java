import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text label: given bytes or a number (data) or, while there are none, a string by id, drawn by
 * the app's text renderer. Enabled, it is the name entry field, typed into by multi-tap on the
 * digit keys.
 */
public class HudPanel extends Sprite {
    /** Letters of the digit keys 0 to 9, in multi-tap order. */
    public static final String[] KEY_LETTERS = {
        " 0", ".-1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"
    };
    /** Characters of the picker, chosen by index in applyAction. */
    public static final String PICKER_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /** Milliseconds within which a second press of the same key changes the last letter. */
    public static final int TAP_TIME = 1000;

    /** The 0-terminated text shown, or null. */
    public byte[] data;
    /** The string of the id last set, shown while data is null. */
    public byte[] label;
    /** Whether the text wraps onto several lines. */
    public boolean wrap;
    /** Length of the text. */
    public int count;
    public int color = 0xFFFFFF;
    public boolean highlighted;
    public boolean selectable;

    // Entry field settings
    public boolean enabled;
    /** Fill the field with limitLow and frame it with limitHigh before the text. */
    public boolean dirty;
    /** Show the caret. */
    public boolean busy;
    /** Caret position. */
    public int index;
    public int limitHigh;
    public int limitLow;
    public int maxItems;
    /** Digit key of the letter still open to multi-tap, or -1. */
    public int lastKey = -1;
    private int tapTime;

    /** Shows text id. */
    public final void setImage(int id) {
        label = GameApp.getString(id);
        setData(null, true);
    }

    public final void setData(byte[] text, boolean wrap) {
        data = text;
        this.wrap = wrap;
        count = GameApp.stringLength(text);
        if (index > count) {
            index = count;
        }
    }

    public final void setNumber(int n, boolean wrap) {
        setData(GameApp.intToBytes(n), wrap);
    }

    public final void insertChar(int pos, byte c) {
        byte[] text = new byte[count + 2];
        for (int i = 0, j = 0; i < count + 1; i++) {
            text[i] = i == pos ? c : data[j++];
        }
        setData(text, wrap);
    }

    private void deleteChar(int pos) {
        byte[] text = new byte[count];
        for (int i = 0, j = 0; i < count + 1; i++) {
            if (i != pos) {
                text[j++] = data[i];
            }
        }
        setData(text, wrap);
    }

    public final int getCount() {
        return count;
    }

    /** Moves the caret. */
    public final void setCount(int n) {
        index = n;
    }

    /**
     * Types the digit key pressed in keys (bits 0 to 9) by multi-tap; bit 131072 deletes the
     * letter before the caret.
     */
    public final void applyKeys(int keys) {
        if (!enabled) {
            return;
        }
        if ((keys & 131072) != 0) {
            applyAction(131072, 0);
            return;
        }
        for (int k = 0; k < 10; k++) {
            if ((keys & (1 << k)) != 0) {
                String letters = KEY_LETTERS[k];
                if (k == lastKey && index > 0) {
                    int at = letters.indexOf((char) data[index - 1]);
                    data[index - 1] = (byte) letters.charAt((at + 1) % letters.length());
                } else if (count < maxItems) {
                    insert((byte) letters.charAt(0));
                } else {
                    return;
                }
                lastKey = k;
                tapTime = TAP_TIME;
                return;
            }
        }
    }

    /** Action 131072 deletes the letter before the caret; any other adds picker letter index. */
    public final void applyAction(int action, int index) {
        if (!enabled) {
            return;
        }
        lastKey = -1;
        if (action == 131072) {
            if (this.index > 0) {
                deleteChar(--this.index);
            }
        } else if (count < maxItems) {
            insert((byte) PICKER_LETTERS.charAt(index));
        }
    }

    private void insert(byte c) {
        if (data == null) {
            data = new byte[1];
        }
        insertChar(index++, c);
    }

    public void tickSprites(int ms) {
        if (tapTime > 0) {
            tapTime -= ms;
            if (tapTime <= 0) {
                lastKey = -1;
            }
        }
    }

    public void drawClipped(Graphics g, int x, int y, int w, int h, int offX, int offY) {
        Menu menu = GameApp.instance.mainMenu;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        int sx = x - offX;
        int sy = y - offY;
        int sw = width >> 12;
        int sh = height >> 12;
        if (dirty) {
            g.setColor(limitLow);
            g.fillRect(sx, sy, sw, sh);
            g.setColor(limitHigh);
            g.drawRect(sx, sy, sw - 1, sh - 1);
        }
        if (highlighted && selectable) {
            g.setColor(0xFFFFFF);
            g.drawRoundRect(sx, sy, sw - 1, sh - 1, 8, 8);
        }
        byte[] text = data != null || enabled ? data : label;
        if (text != null) {
            menu.drawText(g, sx, sy, sw, sh, (wrap ? Menu.WRAP : 0) | Menu.CENTRE | Menu.MIDDLE, text, 0, color, -1,
                    false, null);
        }
        if (busy) {
            // The single line is centred, so the caret sits after the letters before index.
            Font font = Font.getDefaultFont();
            int caret = sx + (sw - menu.textWidth(font, data, 0, count)) / 2
                    + menu.textWidth(font, data, 0, index);
            g.setColor(color);
            g.drawLine(caret, sy + 3, caret, sy + sh - 4);
        }
        g.setClip(cx, cy, cw, ch);
    }
}
