/*
 * Holds a list of sprites sorted by depth and drives them each frame. tickSprites advances every
 * sprite and moves those flagged removed to a second list, updateSprites passes the update call
 * down, and paint draws the visible ones clipped to a rectangle. Coordinates are fixed point with
 * 12 fractional bits and are shifted to pixels only when drawing. Each paint call also advances a
 * shared GameScreen delay countdown and a blinking outline around GameApp.focusSprite. disposeAll
 * disposes both lists without disposing any sprite twice.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteLayer extends Sprite
{
    /**
     * Counts paint calls across all layers.
     */
    public static int paintCount;
    public ObjectList sprites;
    public ObjectList removedSprites;
    /**
     * Set by addSprite and cleared by sortIfNeeded, so sorting is skipped until a sprite is added
     * or the flag is set again.
     */
    public boolean needsSort;
    /**
     * Clip rectangle x1, y1, x2, y2 in fixed point; paint shifts it to pixels and compares it with
     * view-relative sprite positions.
     */
    public int[] bounds;
    public int areaWidth;
    public int areaHeight;
    public Sprite focusSprite;
    public Sprite extraSprite;
    /**
     * View origin plus area size, rebuilt by setBounds and tickSprites so it follows viewX and
     * viewY.
     */
    public int[] screenBounds;

    public SpriteLayer()
    {
        // Both arrays must exist before setBounds writes into them.
        bounds = new int[4];
        screenBounds = new int[4];

        sprites = new ObjectList();
        removedSprites = new ObjectList();
        setBounds(0, 0, GameApp.instance.screenWidth << 12, GameApp.instance.screenHeight << 12);

        screenBounds[0] = viewX;
        screenBounds[1] = viewY;
        screenBounds[2] = screenBounds[0] + areaWidth;
        screenBounds[3] = screenBounds[1] + areaHeight;
    }

    public final void sortIfNeeded()
    {
        // Ascending depth, and paint draws in list order, so higher depths end up on top.
        if (sprites.size > 1 && needsSort) {
            quickSort(0, sprites.size - 1, sprites);
            needsSort = false;
        }
    }

    public final void addSprite(Sprite sprite)
    {
        sprites.add(sprite);
        sprite.layer = this;
        needsSort = true;
    }

    /**
     * Default reports 100.
     */
    public int loadStep(int progress)
    {
        return 100;
    }

    public void onCovered()
    {
    }

    public void onUncovered()
    {
    }

    public void onPause()
    {
    }

    public int load()
    {
        return 0;
    }

    public int clearAll()
    {
        // Returns 0 after every sprite in both lists is disposed.
        disposeAll();
        return 0;
    }

    public void update()
    {
    }

    public static boolean isModal()
    {
        return false;
    }

    public boolean isBlocking()
    {
        return false;
    }

    public void paint(Graphics graphics)
    {
        paintCount = 1 + paintCount;

        // The delay counts paint calls, not elapsed time.
        if (GameScreen.delayTicks > 0L) {
            GameScreen.delayTicks = GameScreen.delayTicks - 1L;
        }

        // When the countdown runs out, a held item sends key -6 or -7, depending on
        // GameScreen.active. Then a pending target is selected on the current screen and its
        // action is run. With no item and no target, -6 is sent.
        if (GameScreen.delayActive && GameScreen.delayTicks <= 0L) {
            GameScreen.delayActive = false;
            if (GameScreen.hasItem) {
                if (GameScreen.active) {
                    GameScreen.instance.keyPressed(-6);
                } else {
                    GameScreen.instance.keyPressed(-7);
                }
            }
            if (GameScreen.pendingTarget != null) {
                Screen menu = Screen.current;
                menu.selected = GameScreen.pendingTarget;
                menu.handleAction(GameScreen.pendingTarget.actionId);
            } else if (!GameScreen.hasItem) {
                GameScreen.instance.keyPressed(-6);
            }
        }

        int i = 0;
        while (i < sprites.size) {
            int px;
            int py;
            int pw;
            int ph;
            int offX;
            int offY;

            Sprite s = (Sprite)sprites.items[i];
            if (s.visible) {
                // Each value is shifted to pixels before the view is subtracted, so truncation
                // happens per value.
                int sx = (s.left >> 12) - (viewX >> 12);
                int sy = (s.top >> 12) - (viewY >> 12);
                int sx2 = (s.right >> 12) - (viewX >> 12);
                int sy2 = (s.bottom >> 12) - (viewY >> 12);

                px = sx;
                py = sy;
                pw = sx2;
                ph = sy2;
                offX = sx;
                offY = sy;

                // Clipping example: a sprite at x 5 px against a bound at 10 px draws from 10, and
                // offX stays 5, so the passed offset of 5 skips the hidden strip.
                if (px < (bounds[0] >> 12)) {
                    px = bounds[0] >> 12;
                }
                if (py < (bounds[1] >> 12)) {
                    py = bounds[1] >> 12;
                }
                if (pw > (bounds[2] >> 12)) {
                    pw = bounds[2] >> 12;
                }
                if (ph > (bounds[3] >> 12)) {
                    ph = bounds[3] >> 12;
                }

                // A sprite wholly outside the bounds ends up with an empty box and is skipped.
                if (px < pw && py < ph) {
                    // On screen 119, the sprite with id 10002 is drawn only while this layer has a
                    // focusSprite.
                    if (GameApp.getScreenId() != 119 || s.id != 10002 || focusSprite != null) {
                        s.drawClipped(graphics, px, py, pw - px, ph - py, px - offX, py - offY);
                    }
                }
            }
            i++;
        }

        // Blink counted per paint: starting from 16 it is off at 16 to 14, on at 13 to 10, off at
        // 9 to 6, on at 5 to 2 and off at 1. fadeStep only drops while this block runs, so the
        // blink pauses when the focus sprite is null or the screen is 120.
        if (GameApp.fadeStep > 0 && GameApp.focusSprite != null && GameApp.getScreenId() != 120) {
            boolean highlight;
            switch (GameApp.fadeStep)
            {
            case 2:
            case 3:
            case 4:
            case 5:
                highlight = true;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                highlight = false;
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                highlight = true;
                break;
            case 14:
            case 15:
            case 16:
                highlight = false;
                break;
            default:
                highlight = false;
                break;
            }

            int fx;
            int fy = GameApp.focusSprite.top >> 12;
            fx = GameApp.focusSprite.left >> 12;
            int fx2 = GameApp.focusSprite.right >> 12;
            int fy2 = GameApp.focusSprite.bottom >> 12;

            graphics.setColor(255, 255, 255);
            // On screen 122, unless PetsMenuScreen.active, the box is moved by the camera's view
            // origin.
            if (GameApp.getScreenId() == 122 && !PetsMenuScreen.active) {
                int camX = Camera.view.viewX >> 12;
                int camY = Camera.view.viewY >> 12;
                fx -= camX;
                fx2 -= camX;
                fy -= camY;
                fy2 -= camY;
            }

            if (highlight) {
                graphics.drawRoundRect(fx, fy, fx2 - fx, fy2 - fy, 16, 16);
            }

            // A grey rounded rectangle inset 1 px on every side follows the white one.
            graphics.setColor(205, 205, 205);
            int cx = fx + 1;
            int cx2 = fx2 - 1;
            int cy = fy + 1;
            int cy2 = fy2 - 1;

            if (highlight) {
                graphics.drawRoundRect(cx, cy, cx2 - cx, cy2 - cy, 16, 16);
            }

            GameApp.fadeStep -= 1;
        }
    }

    public void paintOverlay(Graphics graphics, int progress)
    {
    }

    public void updateSprites()
    {
        int i = 0;
        while (i < sprites.size) {
            Sprite s = (Sprite)sprites.items[i];
            s.updateSprites();
            i++;
        }
    }

    public void tickSprites(int ms)
    {
        screenBounds[0] = viewX;
        screenBounds[1] = viewY;
        screenBounds[2] = screenBounds[0] + areaWidth;
        screenBounds[3] = screenBounds[1] + areaHeight;

        for (int i = 0; i < sprites.size; i++) {
            Sprite s = (Sprite)sprites.items[i];
            s.tickSprites(ms);
        }

        // Walking from the end means removing index i leaves the indexes still to visit unchanged;
        // the removed flag is reset as the sprite moves to removedSprites.
        for (int i = sprites.size - 1; i >= 0; i--) {
            Sprite s = (Sprite)sprites.items[i];
            if (s.removed) {
                s.removed = false;
                sprites.removeAt(i);
                removedSprites.add(s);
            }
        }
    }

    /**
     * Takes fixed-point corners; the area size comes from their differences, and screenBounds is
     * rebuilt from the current view origin.
     */
    public final void setBounds(int x1, int y1, int x2, int y2)
    {
        bounds[0] = x1;
        bounds[1] = y1;
        bounds[2] = x2;
        bounds[3] = y2;
        areaWidth = x2 - x1;
        areaHeight = y2 - y1;
        screenBounds[0] = viewX;
        screenBounds[1] = viewY;
        screenBounds[2] = screenBounds[0] + areaWidth;
        screenBounds[3] = screenBounds[1] + areaHeight;
    }

    /**
     * Sorts items start..end by ascending depth in place, and the order of equal depths is not
     * kept: [a, b, c], all depth 1, takes b as pivot, swaps it to the end and leaves [a, c, b].
     */
    public final void quickSort(int start, int end, ObjectList list)
    {
        int l = start;
        int r = end;
        if (l >= r) {
            return;
        }

        // Two items need only one compare and a possible swap.
        if (l == r - 1) {
            if (((Sprite)list.items[l]).depth > ((Sprite)list.items[r]).depth) {
                Object o = list.items[l];
                list.items[l] = list.items[r];
                list.items[r] = o;
            }
            return;
        }

        // The middle item is the pivot, parked at r while partitioning.
        int mid = (l + r) >> 1;
        Object pivot = list.items[mid];
        list.items[mid] = list.items[r];
        list.items[r] = pivot;

        int i = l;
        int j = r;
        while (i < j) {
            // The left scan passes items no deeper than the pivot and the right scan passes items
            // at least as deep; both stop when i meets j.
            while (((Sprite)list.items[i]).depth <= ((Sprite)pivot).depth && i < j) {
                i++;
            }
            while (((Sprite)pivot).depth <= ((Sprite)list.items[j]).depth && i < j) {
                j--;
            }
            if (i < j) {
                Object tmp = list.items[i];
                list.items[i] = list.items[j];
                list.items[j] = tmp;
            }
        }

        // Here i equals j; the item at j moves to end and the pivot takes its place, splitting the
        // range into the two sides sorted next.
        list.items[end] = list.items[j];
        list.items[j] = pivot;

        quickSort(start, i - 1, list);
        quickSort(j + 1, end, list);
    }

    /**
     * A layer draws nothing as a single sprite; its sprites are drawn by paint.
     */
    public final void drawClipped(Graphics g, int x, int y, int w, int h, int offX, int offY)
    {
    }

    /**
     * Each live sprite is first taken out of removedSprites if present there, so the second pass
     * does not dispose it again.
     */
    public final void disposeAll()
    {
        int i = 0;
        while (i < sprites.size) {
            Sprite s = (Sprite)sprites.items[i];
            int idx = removedSprites.indexOf(s, 0);
            if (idx != -1) {
                removedSprites.removeAt(idx);
            }
            s.dispose();
            i++;
        }

        sprites.clear();

        i = 0;
        while (i < removedSprites.size) {
            Sprite s = (Sprite)removedSprites.items[i];
            s.dispose();
            i++;
        }

        removedSprites.clear();
    }

    public void onPointerPressed(int x, int y)
    {
    }

    public void onHide()
    {
    }
}
