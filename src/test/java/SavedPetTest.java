/*
 * Drives the whole game through Host key presses. The tests check that saved progress survives a
 * restart, that starting a new pet over a saved one asks first, and that pausing holds ticks,
 * painting and key handling until the screen is shown again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SavedPetTest {
    /**
     * Key codes that the tests pass to Host.key and keyPressed.
     */
    private static final int DOWN = -2, FIRE = -5, BACK = -7;

    @Test
    public void aRestartContinuesWithTheSamePetMoneyAndItems() throws Exception {
        GameMenuTest.startGame("file");
        // A biscuit from the shop, then back to the main menu and out of the game.
        Host.key(DOWN);
        Host.key(FIRE);
        Host.key(FIRE);
        Host.key(FIRE);
        Host.key(FIRE);
        Host.key(FIRE);
        Host.key(BACK);
        Host.key(BACK);
        Host.key(BACK);
        assertEquals(115, GameApp.getScreenId());
        Host.key(BACK);
        PetsApp app = (PetsApp) GameApp.instance;
        Host.key(FIRE);
        // Waits until the app reports finished before Host.restart starts a new instance.
        Host.waitUntil(() -> app.finished);

        PetsApp again = Host.restart();
        Screen menu = (Screen) Host.top();
        // After the restart, menu item 1 carries action 2; DOWN then FIRE selects it and reaches
        // screen 122.
        assertEquals(2, ((Sprite) menu.itemList.items[1]).actionId);
        Host.key(DOWN);
        Host.key(FIRE);
        assertEquals(122, GameApp.getScreenId());
        assertArrayEquals("A\0".getBytes(), again.savedBytes);
        assertArrayEquals("M\0".getBytes(), again.savedCopy);
        // 100 at the start less 5 for the biscuit; the shop slot holds 1 << 16 | 1.
        assertEquals(95, again.getMoney());
        assertEquals(1, again.getItemCount(0));
        assertEquals(1 << 16 | 1, again.getSlotValue(1));
    }

    @Test
    public void aNewPetWithASavedOneAsksFirst() throws Exception {
        PetsApp app = GameMenuTest.startGame();
        Host.key(BACK);
        Host.key(FIRE);
        // Back from the game, then FIRE, gives screen 161; Back returns to 115 with the unlock
        // still in place.
        assertEquals(161, GameApp.getScreenId());
        Host.key(BACK);
        assertEquals(115, GameApp.getScreenId());
        assertTrue(app.isUnlocked());
        Host.key(FIRE);
        Host.key(FIRE);
        assertEquals(0, ((PetScreen) Host.top()).state);
        // Confirming the new pet clears the saved bytes and the unlock.
        assertNull(app.savedBytes);
        assertFalse(app.isUnlocked());
    }

    @Test
    public void nothingTicksOrPaintsWhilePausedAndShowingResumes() throws Exception {
        PetsApp app = Host.start();
        GameScreen.instance.hideNotify();
        assertTrue(app.paused);
        int frames = SpriteLayer.paintCount;
        GameScreen.instance.keyPressed(DOWN);
        // Gives the paused game time in which it could tick or paint; the paint count must not
        // change and the selection stays on action 1.
        Thread.sleep(300);
        assertEquals(frames, SpriteLayer.paintCount);
        assertEquals(1, ((Screen) Host.top()).selected.actionId);
        GameScreen.instance.showNotify();
        assertFalse(app.paused);
        Host.settle();
        assertTrue(SpriteLayer.paintCount > frames);
        // The key pressed while paused takes effect only after showNotify and settling, moving the
        // selection from action 1 to action 3.
        assertEquals(3, ((Screen) Host.top()).selected.actionId);
    }
}
