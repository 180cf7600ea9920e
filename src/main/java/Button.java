import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image sprite: a layout button or highlight, or a part of the pet drawn from an animation.
 */
public class Button extends Sprite {
    public Image image;
    /** Part of the animation shown. */
    public int frameIndex;
    public int frameOffset;
    /** Colour or pose variant of the animation, set by setAnim. */
    public int variant;
    public boolean looping;

    /**
     * Shows animation id, sized to its image and positioned by the middle of its bottom edge.
     */
    public final void setAnimation(int id) {
        image = GameApp.loadImage(id);
        if (image != null) {
            width = image.getWidth() << 12;
            height = image.getHeight() << 12;
        }
        pivotX = width >> 1;
        pivotY = height;
        updateBounds();
    }

    public final void setAnim(int variant, int frame, boolean looping) {
        this.variant = variant;
        this.looping = looping;
        setFrame(frame);
    }

    public void drawClipped(Graphics g, int x, int y, int w, int h, int offX, int offY) {
        if (image != null) {
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();
            g.clipRect(x, y, w, h);
            g.drawImage(image, x - offX, y - offY, Graphics.TOP | Graphics.LEFT);
            g.setClip(cx, cy, cw, ch);
        }
    }
}
