import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text renderer for the 0-terminated byte strings of the string table (one byte per character).
 */
public final class Menu {
    /** flags: the lines are centred across the box. */
    public static final int CENTRE = 1;
    /** flags: the lines are centred down the box. */
    public static final int MIDDLE = 2;
    /** flags: the text also wraps at spaces; lines always break at byte 10. */
    public static final int WRAP = 256;

    /**
     * Draws text from start up to end (-1: its terminator), or only measures it when measureOnly
     * is set or g is null, in colour with font (null: the default font), on as many lines as the
     * box holds.
     *
     * @return the index where the text that fits in the box ends
     */
    public final int drawText(Graphics g, int x, int y, int w, int h, int flags, byte[] text,
            int start, int colour, int end, boolean measureOnly, Font font) {
        if (font == null) {
            font = Font.getDefaultFont();
        }
        int stop = end < 0 ? GameApp.stringLength(text) : end;
        int lineHeight = font.getHeight();
        int maxLines = h < lineHeight ? 1 : GameApp.min(h / lineHeight, 64);
        // Line i runs from breaks[2i] to breaks[2i + 1].
        int[] breaks = new int[2 * maxLines];
        int lines = 0;
        int pos = start;
        while (pos < stop && lines < maxLines) {
            int lineEnd = pos;
            int lastSpace = -1;
            int lineWidth = 0;
            while (lineEnd < stop && text[lineEnd] != 10) {
                int cw = font.charWidth((char) (text[lineEnd] & 255));
                if ((flags & WRAP) != 0 && lineWidth + cw > w && lineEnd > pos) {
                    break;
                }
                if (text[lineEnd] == 32) {
                    lastSpace = lineEnd;
                }
                lineWidth += cw;
                lineEnd++;
            }
            int next = lineEnd;
            if (lineEnd < stop && text[lineEnd] != 10 && lastSpace > pos) {
                // Break at the last space, which the next line skips.
                lineEnd = lastSpace;
                next = lastSpace + 1;
            } else if (lineEnd < stop && (text[lineEnd] == 10 || text[lineEnd] == 32)) {
                next = lineEnd + 1;
            }
            breaks[2 * lines] = pos;
            breaks[2 * lines + 1] = lineEnd;
            lines++;
            pos = next;
        }
        if (g != null && !measureOnly) {
            g.setColor(colour);
            g.setFont(font);
            int ly = (flags & MIDDLE) != 0 ? y + (h - lines * lineHeight) / 2 : y;
            for (int i = 0; i < lines; i++) {
                int from = breaks[2 * i];
                int to = breaks[2 * i + 1];
                int lx = (flags & CENTRE) != 0 ? x + (w - textWidth(font, text, from, to)) / 2 : x;
                char[] chars = new char[to - from];
                for (int k = 0; k < chars.length; k++) {
                    chars[k] = (char) (text[from + k] & 255);
                }
                g.drawChars(chars, 0, chars.length, lx, ly + i * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        return pos;
    }

    /** Width in pixels of text from start up to end. */
    public final int textWidth(Font font, byte[] text, int start, int end) {
        int width = 0;
        for (int i = start; i < end; i++) {
            width += font.charWidth((char) (text[i] & 255));
        }
        return width;
    }
}
