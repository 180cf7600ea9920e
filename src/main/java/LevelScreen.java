/*
 * Shows a text resource one page at a time inside the box of a hidden board sprite, with keys and
 * taps to step back and forward. load fetches the text and its length, and updateTiles runs a
 * measuring pass that finds where the current page ends. A forward step stores that end as the
 * next page's start in stepOffsets, and a back step reuses the start already saved. handleEvent
 * must capture the board before any measuring or drawing happens. After every step, updateButtons
 * sets the two buttons' visibility from the page position.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelScreen extends Screen2
{
    /**
     * Resource id passed to GameApp.getString in load.
     */
    private int textId;
    /**
     * Image id set on the HUD panel when it arrives through handleEvent.
     */
    private int titleId;
    private Menu tileRenderer;
    /**
     * Text bytes being paged through; null until load, and every drawing path skips while it is
     * null.
     */
    private byte[] mapData;
    // start offset into mapData for each step, indexed by stepIndex; grows as pages are reached
    private int[] stepOffsets = new int[16];
    /**
     * Page now shown, 0 for the first; the back step checks it, so it never drops below 0.
     */
    private int stepIndex;
    /**
     * One more than the highest page index reached, or 2 after load when the first page does not
     * hold all the text.
     */
    private int stepCount;
    public Button homeButton;
    public Button resetButton;
    public Button redoButton;
    public Button undoButton;
    /**
     * GameApp.stringLength of mapData, so a page whose end equals this value is the last page.
     */
    private int stepTarget;
    /**
     * Offset returned by the last measuring pass; the forward step stores it as the next page's
     * start.
     */
    private int stepProgress;
    private HudPanel hud;
    /**
     * Hidden sprite whose fixed-point box, shifted right 12 bits to pixels, sets where the page
     * text is laid out.
     */
    private ShapeWidget board;

    /**
     * Starts on page 0 at offset 0 with one page known; no text is loaded until load.
     */
    public LevelScreen(int textId, int titleId)
    {
        super(120);
        this.textId = textId;
        this.titleId = titleId;
        stepTarget = 0;
        stepProgress = 0;
        stepIndex = 0;
        stepOffsets[stepIndex] = 0;
        stepCount = 1;
    }

    /**
     * homeButton shows while text remains past the current page, and resetButton shows once past
     * page 0; a button not yet captured is skipped.
     */
    private final void updateButtons()
    {
        if (homeButton != null) {
            if (stepProgress < stepTarget) {
                ((Sprite) homeButton).visible = true;
            } else {
                ((Sprite) homeButton).visible = false;
            }
        }
        if (resetButton != null) {
            if (stepIndex > 0) {
                ((Sprite) resetButton).visible = true;
            } else {
                ((Sprite) resetButton).visible = false;
            }
        }
    }

    /**
     * Measuring pass that calls drawText with no Graphics and the final flag true, from the
     * current page's start; the returned offset goes to stepProgress. It does nothing until the
     * renderer, the text and the board are all set.
     */
    private final void updateTiles()
    {
        if (tileRenderer != null && board != null && mapData != null) {
            int x = board.left >> 12;
            int y = ((Sprite) board).top >> 12;
            int w = board.width >> 12;
            int h = board.height >> 12;
            stepProgress = tileRenderer.drawText(null, x, y, w, h, Menu.WRAP | Menu.CENTRE, mapData, stepOffsets[stepIndex], 0, -1, true, null);
        }
    }

    public final boolean handleEvent(Sprite sprite)
    {
        // The switch uses the id read before super.handleEvent runs.
        int typeId = sprite.id;
        boolean flag = super.handleEvent(sprite);
        if (sprite.id == 10005) {
            GameScreen.itemB = sprite;
        }
        switch (typeId) {
            case 7000: {
                hud = ((HudPanel)sprite);
                hud.setImage(titleId);
                ((Sprite) hud).visible = true;
                break;
            }
            case 7001: {
                board = ((ShapeWidget)sprite);
                ((Sprite) board).visible = false;
                break;
            }
            case 7004: {
                resetButton = ((Button)sprite);
                break;
            }
            case 7005: {
                homeButton = ((Button)sprite);
                break;
            }
            case 7006: {
                undoButton = ((Button)sprite);
                break;
            }
            case 7007: {
                redoButton = ((Button)sprite);
                break;
            }
            default: {
                break;
            }
        }
        return flag;
    }

    public final void update()
    {
        GameApp instance = GameApp.instance;
        // The presses, not the held keys: a tap presses a key that is never released.
        int keys = instance.pressedKeys;
        // The masks are tested in order, so when keys from several masks are pressed, the first
        // match wins.
        if ((keys & 393216) != 0)
            instance.scheduleRemoval(this);
        else if ((keys & 4100) != 0)
        {
            // Back step: the earlier page's start offset is already stored, so only that page's
            // end is remeasured.
            if (stepIndex != 0)
            {
                stepIndex = stepIndex - 1;
                updateTiles();
                ((Sprite) undoButton).visible = true;
                GameApp.instance.flushCanvas();
                // short pause so the pressed button is seen
                try
                {
                    Thread.sleep(180L);
                }
                catch (Exception ignored) { }
                updateButtons();
                ((Sprite) undoButton).visible = false;
                GameApp.instance.flushCanvas();
                try
                {
                    Thread.sleep(180L);
                }
                catch (Exception ignored) { }
            }
        }
        else if ((keys & 8448) != 0)
        {
            // Forward only while the current page ends before the text's end.
            if (stepProgress != stepTarget)
            {
                stepIndex = stepIndex + 1;
                // Example: stepping from page 1 to page 2 with stepCount 2 raises stepCount to 3.
                if (stepIndex > stepCount - 1)
                    stepCount = stepIndex + 1;
                // Doubling: when stepIndex reaches 16 with 16 slots, a 32-slot array takes the 16
                // stored offsets.
                if (stepIndex == stepOffsets.length) {
                    int[] grown = new int[stepIndex * 2];
                    System.arraycopy(stepOffsets, 0, grown, 0, stepIndex);
                    stepOffsets = grown;
                }
                // The new page begins where the previous measuring pass stopped.
                stepOffsets[stepIndex] = stepProgress;
                updateTiles();
                ((Sprite) redoButton).visible = true;
                GameApp.instance.flushCanvas();
                try
                {
                    Thread.sleep(180L);
                }
                catch (Exception ignored) { }
                updateButtons();
                ((Sprite) redoButton).visible = false;
                GameApp.instance.flushCanvas();
                try
                {
                    Thread.sleep(180L);
                }
                catch (Exception ignored) { }
            }
        }
        else
            super.update();
    }

    public final void paint(Graphics graphics)
    {
        super.paint(graphics);
        if (tileRenderer != null && mapData != null && board != null) {
            int x = board.left >> 12;
            int y = ((Sprite) board).top >> 12;
            int w = board.width >> 12;
            int h = board.height >> 12;
            // Draws the page the last measuring pass measured, here with a real Graphics and the
            // final flag false.
            int offset = stepOffsets[stepIndex];
            tileRenderer.drawText(graphics, x, y, w, h, Menu.WRAP | Menu.CENTRE, mapData, offset, 0, -1, false, null);
        }
    }

    public final void onHide()
    {
    }

    public final int load()
    {
        PetsApp pa = (PetsApp)GameApp.instance;
        // A null result leaves mapData unset, so stepTarget stays 0 and nothing is measured or
        // drawn.
        byte[] data = GameApp.getString(textId);
        mapData = data;
        tileRenderer = pa.mainMenu;
        if (mapData != null) {
            stepTarget = GameApp.stringLength(mapData);
            updateTiles();
            int st = stepProgress;
            // If the first page stops before the text's end, a second page is counted.
            if (st < stepTarget) {
                stepCount = 2;
            }
        }
        updateButtons();
        return super.load();
    }

    public final void onPointerPressed(int x, int y)
    {
        // Touch pixels become the sprites' fixed-point units, which have 12 fractional bits.
        int px = x << 12;
        int py = y << 12;
        if (((Sprite) homeButton).visible) {
            // The hit box reaches half the button's size beyond each edge, so a button spanning 40
            // to 60 px, 20 wide, accepts x from 30 to 70.
            if (px >= homeButton.left - homeButton.width / 2 && py >= ((Sprite) homeButton).top - homeButton.height / 2
                    && px <= ((Sprite) homeButton).right + homeButton.width / 2
                    && py <= ((Sprite) homeButton).bottom + homeButton.height / 2) {
                // A tap is turned into a key event rather than handled here. Both buttons are
                // tested, so a tap where their boxes overlap sends both keys.
                GameApp.instance.keyPressed(-2);
            }
        }
        if (((Sprite) resetButton).visible && px >= resetButton.left - resetButton.width / 2
                && py >= ((Sprite) resetButton).top - resetButton.height / 2
                && px <= ((Sprite) resetButton).right + resetButton.width / 2
                && py <= ((Sprite) resetButton).bottom + resetButton.height / 2) {
            GameApp.instance.keyPressed(-1);
        }
    }
}
