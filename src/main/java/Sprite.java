import javax.microedition.lcdui.Graphics;

/**
 * A visual object of a scene. All coordinates are fixed point with 12 fraction bits (4096 = 1
 * pixel). The anchor is the sprite's position; the box (left, top, right, bottom) lies pivotX,
 * pivotY up and left of it.
 */
public class Sprite {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int width;
    public int height;
    public int anchorX;
    public int anchorY;
    public int pivotX;
    public int pivotY;
    /** Scroll of a layer: the point of its content shown at the layer's top left corner. */
    public int viewX;
    public int viewY;
    public boolean visible = true;
    public boolean locked;
    /** Set to have the layer drop this sprite after its next tick. */
    public boolean removed;
    public int depth;
    public SpriteLayer layer;
    /** Layout id. */
    public int id;
    /** Action id of a menu entry, 0 for none. */
    public int actionId;
    /** Id of the text or image last shown, kept by the screens to skip reloading it. */
    public int frameId;
    public int frameCount = 1;
    public int frame;

    public void setPosition(int x, int y) {
        anchorX = x;
        anchorY = y;
        updateBounds();
    }

    public final void setDepth(int d) {
        depth = d;
        if (layer != null) {
            layer.needsSort = true;
        }
    }

    public void setFrame(int f) {
        frame = f;
    }

    public final void updateBounds() {
        left = anchorX - pivotX;
        top = anchorY - pivotY;
        right = left + width;
        bottom = top + height;
    }

    /**
     * Paints the part of the sprite that falls in the screen rectangle x, y, w, h (pixels); offX
     * and offY are the pixels cut from the sprite's left and top edges.
     */
    public void drawClipped(Graphics g, int x, int y, int w, int h, int offX, int offY) {
    }

    public void tickSprites(int ms) {
    }

    public void updateSprites() {
    }

    public void dispose() {
    }
}
