/*
 * Paints a sprite's box in one of many styles selected by style, reading val as a percentage, a
 * 4096-based fraction, a count, an RGB colour or an arc angle depending on that style, and then
 * hands over to the base Sprite drawing. Coordinates and sizes are converted to whole pixels
 * first. Most styles draw a one-pixel border when the box is larger than 3 pixels each way and
 * then shrink the interior before filling it.
 */
import javax.microedition.lcdui.Graphics;

public final class ShapeWidget extends Sprite {

    /**
     * Any value without its own branch falls through to a plain rectangle filled with val as the
     * colour.
     */
    public int style;
    public int val;

    /**
     * The base drawClipped is called after every style, so the base Sprite drawing lands on top of
     * the shape.
     */
    public final void drawClipped(Graphics g, int vx, int vy, int vw, int vh, int cx, int cy) {
        PetsApp app = (PetsApp) GameApp.instance;
        // position and size are stored as 12-bit fixed point
        int px = left >> 12;
        int py = top >> 12;
        int w = width >> 12;
        int h = height >> 12;

        if (style == 1) {
            // Decrementing first makes px + w the last pixel column of the box, and the second
            // decrement leaves an interior one pixel in on each side; for w = 20 the border spans
            // px..px+19 and the fill is 18 wide; the side lines stop short of the corners.
            if (w > 3 && h > 3) {
                w--;
                h--;
                g.setColor(0xffffff);
                g.drawLine(px, py + 1, px, py + h - 1);
                g.drawLine(px + 1, py, px + w - 1, py);
                g.drawLine(px + w, py + 1, px + w, py + h - 1);
                g.drawLine(px + 1, py + h, px + w - 1, py + h);
                px++;
                py++;
                w--;
                h--;
            }
            // val is a percentage scaled by 4096: val = 50 << 12 with h = 18 gives 204800 * 18 /
            // 100 = 36864, shifted right 12 to 9 pixels, filled upward from the bottom.
            int fill = val * h / 100 >> 12;
            g.setColor(PetsApp.colorFor(val));
            g.fillRect(px, py + h - fill, w, fill);
        } else if (style == 3) {
            if (w > 3 && h > 3) {
                w--;
                h--;
                g.setColor(0xffffff);
                g.drawRect(px, py, w, h);
                px++;
                py++;
                w--;
                h--;
            }
            int fill = val * h / 100 >> 12;
            // The empty part above the level is painted in the background colour so older pixels
            // do not show through.
            g.setColor(0x535d9b);
            g.fillRect(px, py, w, h - fill);
            g.setColor(PetsApp.colorFor(val));
            g.fillRect(px, py + h - fill, w, fill);
        } else if (style == 11) {
            if (w > 3 && h > 3) {
                w--;
                h--;
                g.setColor(0xffffff);
                g.drawRect(px, py, w, h);
                px++;
                py++;
                w--;
                h--;
            }
            g.setColor(0x32cd32);
            // Each unit of val is 8% of the width, centred: w = 50 gives unit 4, and val = 5 draws
            // 20 pixels from px + 15.
            int unit = w * 8 / 100;
            g.fillRect(px + (w >> 1) - (val * unit >> 1), py, val * unit, h);
        } else if (style == 7) {
            if (w > 3 && h > 3) {
                w--;
                h--;
                g.setColor(0x474a7f);
                g.drawLine(px, py + 1, px, py + h - 1);
                g.drawLine(px + 1, py, px + w - 1, py);
                g.setColor(0x979bdc);
                g.drawLine(px + w, py + 1, px + w, py + h - 1);
                g.drawLine(px + 1, py + h, px + w - 1, py + h);
                px++;
                py++;
                w--;
                h--;
            }
            // Here val is a plain percentage; it is scaled by 4096 only for colorFor, which the
            // other styles call with 4096-scaled values, e.g. val 25 with w 40 fills the left 10
            // pixels.
            int fill = val << 12;
            int fillW = val * w / 100;
            g.setColor(0x5a6bbd);
            g.fillRect(px + fillW, py, w - fillW, h);
            g.setColor(PetsApp.colorFor(fill));
            g.fillRect(px, py, fillW, h);
        } else if (style == 4) {
            if (w > 3 && h > 3) {
                w--;
                h--;
                g.setColor(0xffffff);
                g.drawRect(px, py, w, h);
                px++;
                py++;
                w--;
                h--;
            }
            // val is a fraction where 4096 means full, and its sign is ignored; the fill rises
            // from the bottom.
            int r = GameApp.abs(val);
            int fill = r * h >> 12;
            g.setColor(0x535d9b);
            g.fillRect(px, py, w, h - fill);
            // Addition binds tighter than the shifts, so each sum forms one channel: r = 4096
            // gives red 255, green 75, blue 75, r = 0 gives red 75, green 255, blue 0, and r =
            // 2048 gives red 164, green 164, blue 37.
            g.setColor(((r * 255 >> 12) + ((4096 - r) * 75 >> 12) << 16)
                    + (((4096 - r) * 255 >> 12) + (r * 75 >> 12) << 8)
                    + (r * 75 >> 12));
            g.fillRect(px, py + h - fill, w, fill);
        } else if (style == 15) {
            if (w > 3 && h > 3) {
                w--;
                h--;
                g.setColor(0xffffff);
                g.drawRect(px, py, w, h);
                px++;
                py++;
                w--;
                h--;
            }
            int r = GameApp.abs(val);
            // Same scale as style 4, but the bar grows leftward from the right edge.
            int fill = r * w >> 12;
            g.setColor(0x535d9b);
            g.fillRect(px, py, w - fill, h);
            // Using the complement reverses the blend, so a full bar is coloured red 75, green
            // 255, blue 0.
            int inv = 4096 - r;
            g.setColor(((inv * 255 >> 12) + ((4096 - inv) * 75 >> 12) << 16)
                    + (((4096 - inv) * 255 >> 12) + (inv * 75 >> 12) << 8)
                    + (inv * 75 >> 12));
            g.fillRect(px + w - fill, py, fill, h);
        } else if (style == 8) {
            // The app draws this style itself into the pixel box; no border is added here.
            app.drawCustom(g, px, py, w, h);
        } else if (style == 5) {
            // Two nested bevels are drawn, each only while the remaining box is still larger than
            // 3 pixels: light top-left and dark bottom-right outside, then a second pair inside.
            if (w > 3 && h > 3) {
                w--;
                h--;
                g.setColor(0xbcbee8);
                g.drawLine(px, py, px, py + h);
                g.drawLine(px + 1, py, px + w - 1, py);
                g.setColor(0x191a2d);
                g.drawLine(px + w, py, px + w, py + h);
                g.drawLine(px + 1, py + h, px + w - 1, py + h);
                px++;
                py++;
                w--;
                h--;
            }
            if (w > 3 && h > 3) {
                w--;
                h--;
                g.setColor(0x979bdc);
                g.drawLine(px, py, px, py + h);
                g.drawLine(px + 1, py, px + w - 1, py);
                g.setColor(0x474a7f);
                g.drawLine(px + w, py, px + w, py + h);
                g.drawLine(px + 1, py + h, px + w - 1, py + h);
                px++;
                py++;
                w--;
                h--;
            }
            g.setColor(0x535d9b);
            g.fillRect(px, py, w, h);
        } else if (style == 12) {
            // The outer and third outlines are drawn whatever the size; only the second ring
            // depends on the box being larger than 3 pixels.
            g.setColor(0x848ace);
            w--;
            h--;
            g.drawRect(px, py, w, h);
            px++;
            py++;
            w--;
            h--;
            if (w > 3 && h > 3) {
                w--;
                h--;
                g.drawRect(px, py, w, h);
                px++;
                py++;
                w--;
                h--;
            }
            w--;
            h--;
            g.drawRect(px, py, w, h);
            px++;
            py++;
            w--;
            h--;
            g.setColor(0x5a619c);
            g.drawRect(px, py, w, h);
            g.setColor(0x393c6b);
            px--;
            py--;
            // Redrawing the same-size rectangle one pixel up and left in a darker colour doubles
            // the inner edge, and the fill then starts two pixels further in.
            g.drawRect(px, py, w, h);
            px += 2;
            py += 2;
            w -= 2;
            h -= 2;
            g.setColor(0x5a65a5);
            g.fillRect(px, py, w, h);
        } else if (style == 6) {
            if (w > 3 && h > 3) {
                w--;
                h--;
                g.setColor(0x474a7f);
                g.drawLine(px, py + 1, px, py + h - 1);
                g.drawLine(px + 1, py, px + w - 1, py);
                g.setColor(0x979bdc);
                g.drawLine(px + w, py + 1, px + w, py + h - 1);
                g.drawLine(px + 1, py + h, px + w - 1, py + h);
                px++;
                py++;
                w--;
                h--;
            }
            // val is used directly as an RGB colour.
            g.setColor(val);
            g.fillRect(px, py, w, h);
        } else if (style == 9) {
            // Outline only, in colour val; the inner ring is added only when the box is large
            // enough.
            g.setColor(val);
            w--;
            h--;
            g.drawRect(px, py, w, h);
            px++;
            py++;
            w--;
            h--;
            if (w > 3 && h > 3) {
                w--;
                h--;
                g.drawRect(px, py, w, h);
            }
        } else if (style == 10) {
            // The whole-degree part of val is the sweep, starting at the top; under MIDP fillArc a
            // positive sweep turns counter-clockwise, so 180 << 12 fills the left half.
            int sa = val >> 12;
            g.setColor(PetsApp.arcColor(val));
            g.fillArc(px, py, w, h, 90, sa);
        } else if (style == 14) {
            g.setColor(val);
            g.fillArc(px, py, w, h, 0, 360);
        } else if (style == 13) {
            g.setColor(0xffffff);
            // Fixed colours with corner arcs of 5; val is not read.
            g.fillRoundRect(px, py, w, h, 5, 5);
            g.setColor(0x4c6197);
            g.drawRoundRect(px, py, w, h, 5, 5);
        } else {
            g.setColor(val);
            g.fillRect(px, py, w, h);
        }
        super.drawClipped(g, vx, vy, vw, vh, cx, cy);
    }
}
