/*
 * Checks the menus through Host: moving and wrapping by keys, opening entries by keys or taps,
 * paging help texts, the leave prompt and key release. Each test calls Host.start for a fresh
 * game. Help pages show 7004 and 7005 as previous and next arrows, and their visibility tells
 * whether such a page exists, which the loops use to count pages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
    private static final int UP = -1, DOWN = -2, FIRE = -5, SELECT = -6, BACK = -7;

    /**
     * The cast fails when the top scene is not a Screen, as on a help page.
     */
    private static int selected() {
        return ((Screen) Host.top()).selected.actionId;
    }

    @Test
    public void menusMoveOpenTheirTargetsAndTextPagesPage() throws Exception {
        Host.start();
        Screen main = (Screen) Host.top();
        // Entries 1, 3, 4, 5: up from the first wraps to the last, down wraps back.
        Host.key(UP);
        assertEquals(5, selected());
        assertEquals(main.selected.anchorY, main.mainItem.anchorY);
        Host.key(DOWN);
        assertEquals(1, selected());
        // Key '8' moves down as DOWN does, here from 1 to 3.
        Host.key('8');
        assertEquals(3, selected());

        // The help menu, its text page and its credits.
        Host.key(DOWN);
        Host.key(FIRE);
        assertEquals(118, GameApp.getScreenId());
        Host.key(SELECT);
        LevelScreen page = (LevelScreen) Host.top();
        assertEquals("How to play", Host.text((HudPanel) Host.sprite(7000)));
        Sprite next = Host.sprite(7005);
        Sprite previous = Host.sprite(7004);
        assertTrue(next.visible);
        assertFalse(previous.visible);
        // A tap at the next arrow's very top left corner already turns the page.
        Host.tap(next.left >> 12, next.top >> 12);
        assertTrue(previous.visible);
        // Counting starts at 2 because the tap has turned to page 2; each DOWN adds one until the
        // next arrow hides on the last page.
        int pages = 2;
        while (next.visible) {
            Host.key(DOWN);
            pages++;
        }
        assertTrue(pages > 2);
        // DOWN on the last page keeps the same scene and the arrow hidden, and UP brings it back.
        Host.key(DOWN);
        assertSame(page, Host.top());
        assertFalse(next.visible);
        Host.key(UP);
        assertTrue(next.visible);
        Host.key(BACK);
        assertEquals(118, GameApp.getScreenId());

        // A back tap presses a key that is never released; the next page still takes its keys.
        Host.key(DOWN);
        Host.key(FIRE);
        assertEquals("Caring for pets", Host.text((HudPanel) Host.sprite(7000)));
        // This tap returns to 118; the UP, FIRE and DOWN after it still reach screen 120.
        Host.tap(200, 380);
        assertEquals(118, GameApp.getScreenId());
        Host.key(UP);
        Host.key(FIRE);
        Host.key(DOWN);
        assertEquals(120, GameApp.getScreenId());

        // Credits has no entries: fire does nothing and back closes it.
        Host.key(BACK);
        Host.key(DOWN);
        Host.key(DOWN);
        Host.key(FIRE);
        // Screen 117 has no entries, so FIRE leaves the same scene on top, and two BACKs go
        // through 118 to the main menu.
        SpriteLayer credits = Host.top();
        assertEquals(117, GameApp.getScreenId());
        Host.key(FIRE);
        assertSame(credits, Host.top());
        Host.key(BACK);
        Host.key(BACK);
        assertSame(main, Host.top());
    }

    @Test
    public void aLongTextPagesToItsEndAndBothArrowsTakeTaps() throws Exception {
        PetsApp app = Host.start();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            text.append("line\n");
        }
        // Text 263 becomes 400 short lines ending in a zero byte, and the key path after it opens
        // that text as the second help page.
        app.strings[263] = (text + "\0").getBytes();
        Host.key(DOWN);
        Host.key(DOWN);
        Host.key(FIRE);
        Host.key(DOWN);
        Host.key(FIRE);
        Sprite next = Host.sprite(7005);
        Sprite previous = Host.sprite(7004);
        int pages = 1;
        while (next.visible) {
            Host.key(DOWN);
            pages++;
        }
        assertTrue(pages > 16);
        // On a middle page the upper arrow takes a tap as well as the lower one.
        Host.key(UP);
        // Trace: from the last page, UP, two previous taps and one next tap leave page pages - 2;
        // the loop's pages - 4 UPs reach page 2, and one more UP reaches page 1, where previous
        // hides.
        Host.tap((previous.left >> 12) + 2, (previous.top >> 12) + 2);
        Host.tap((previous.left >> 12) + 2, (previous.top >> 12) + 2);
        Host.tap((next.left >> 12) + 2, (next.top >> 12) + 2);
        for (int i = 3; i < pages - 1; i++) {
            Host.key(UP);
        }
        assertTrue(previous.visible);
        Host.key(UP);
        assertFalse(previous.visible);
    }

    @Test
    public void aReleasedKeyIsNoLongerHeld() throws Exception {
        PetsApp app = Host.start();
        // The app's own key methods are called without the canvas, so only keyState is checked.
        app.keyPressed(6);
        app.keyReleased(6);
        assertEquals(0, app.keyState);
    }

    @Test
    public void backOnTheMainMenuAsksToLeaveTheGame() throws Exception {
        PetsApp app = Host.start();
        Screen main = (Screen) Host.top();
        // BACK opens the prompt 161 and a second BACK closes it with the game still running; a
        // third opens it again and FIRE ends the game.
        Host.key(BACK);
        assertEquals(161, GameApp.getScreenId());
        assertEquals("Leave the game?", Host.text((HudPanel) Host.sprite(1612)));
        Host.key(BACK);
        assertSame(main, Host.top());
        assertFalse(app.finished);
        Host.key(BACK);
        assertNotSame(main, Host.top());
        Host.key(FIRE);
        Host.waitUntil(() -> app.finished);
    }

    @Test
    public void aTapSelectsAnEntryBlinksItAndOpensIt() throws Exception {
        Host.start();
        Screen main = (Screen) Host.top();
        Sprite help = (Sprite) main.itemList.items[2];
        // A press without release must already select the entry and focus it; the help menu then
        // opens with no further input, which waitUntil polls for.
        GameScreen.instance.pointerPressed((help.left >> 12) + 5, (help.top >> 12) + 5);
        assertSame(help, main.selected);
        assertSame(help, GameApp.focusSprite);
        Host.waitUntil(() -> GameApp.getScreenId() == 118);
    }
}
