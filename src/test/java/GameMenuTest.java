/*
 * Drives the game through Host from a new pet into the game menu, then checks the profile's two
 * pages, a shop purchase, a refused purchase and a tap on a help page. startGame replays the keys
 * that make a pet and its friend, toTheName and shop give the shared key paths, and every test
 * begins with startGame, so each test starts from a freshly started game. Panels are found by
 * layout id in the top scene.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameMenuTest {
    /**
     * Key codes handed to GameScreen by Host.key; digit keys are passed as their characters, as
     * '2' and '6' are below.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, BACK = -7;

    /**
     * The cast fails if the sprite is not a HudPanel, and an id missing from the top scene gives
     * null, which Host.text then dereferences.
     */
    static String shown(int id) {
        return Host.text((HudPanel) Host.sprite(id));
    }

    /** Makes a pet named A with a friend named M and enters the game menu. */
    static PetsApp startGame() throws Exception {
        return startGame("memory");
    }

    /** The same with the record store kind given (Host.start). */
    static PetsApp startGame(String rms) throws Exception {
        // Host.start ends any game still running, so nothing of an earlier test's scenes carries
        // over.
        PetsApp app = Host.start(rms);
        toTheName();
        // One '2' gives the letter A, and FIRE accepts the name and opens the friend's pages at
        // page 0.
        Host.key('2');
        Host.key(FIRE);
        // Two DOWNs reach the friend's name page, where one '6' gives M and FIRE finishes both
        // steps.
        Host.key(DOWN);
        Host.key(DOWN);
        Host.key('6');
        Host.key(FIRE);
        // 122 is the id NewPetTest also finds after the friend's last FIRE.
        assertEquals(122, GameApp.getScreenId());
        return app;
    }

    /** From the main menu, a new pet's name step. */
    static void toTheName() throws Exception {
        // FIRE on the first main menu entry opens the pet steps at state 0, and four DOWNs reach
        // state 4, the name step.
        Host.key(FIRE);
        for (int i = 0; i < 4; i++) {
            Host.key(DOWN);
        }
    }

    /** From the game menu, the shop's items of category 1 to 3. */
    static PetSelectScreen shop(int category) throws Exception {
        // One DOWN and FIRE open the category list; category - 1 more DOWNs pick the category, so
        // category 1 needs none.
        Host.key(DOWN);
        Host.key(FIRE);
        for (int i = 1; i < category; i++) {
            Host.key(DOWN);
        }
        Host.key(FIRE);
        return (PetSelectScreen) Host.top();
    }

    @Test
    public void theProfileShowsBothPagesWithTheNamesAndTexts() throws Exception {
        startGame();
        // The profile opens on the friend's page: 603 holds the name, 600 the text, and arrow 606
        // shows while a later page exists.
        Host.key(FIRE);
        assertEquals(116, GameApp.getScreenId());
        assertEquals("M", shown(603));
        assertEquals("M is waiting for a present.\n", shown(600));
        Sprite down = Host.sprite(606);
        assertTrue(down.visible);
        Host.key(DOWN);
        assertEquals("A", shown(603));
        assertEquals("Level: Beginner\nNext level: Friend\nPoints: 0", shown(600));
        assertFalse(down.visible);
        Sprite up = Host.sprite(605);
        // Shifting right by 12 turns the fixed point box into pixels, and the +1 puts the tap
        // inside it; after the up tap the down arrow shows again.
        Host.tap((up.left >> 12) + 1, (up.top >> 12) + 1);
        assertEquals("M", shown(603));
        Host.tap((down.anchorX >> 12) + 1, (down.anchorY >> 12) + 1);
        assertEquals("A", shown(603));
        Host.key(BACK);
        assertEquals(122, GameApp.getScreenId());
    }

    @Test
    public void aPurchaseTakesTheMoneyAndCountsTheItem() throws Exception {
        PetsApp app = startGame();
        shop(1);
        assertEquals("Biscuits\nYou have: 0", shown(2501));
        Host.key(FIRE);
        Host.key(UP);
        Host.key(UP);
        // Two UPs make the count 3; 15 for three leaves 85 of the 100 that 95 removed leaves at 5
        // in the last test.
        assertEquals("3", shown(4105));
        assertEquals("15", shown(4108));
        assertEquals("85", shown(4109));
        Host.key(FIRE);
        // The first FIRE only shows the confirmation 4202; the second makes the purchase.
        assertTrue(Host.sprite(4202).visible);
        Host.key(FIRE);
        assertEquals(85, app.getMoney());
        assertEquals(3, app.getItemCount(0));
        assertEquals("Biscuits\nYou have: 3", shown(2501));
        assertEquals("~ 85", shown(3000));
        // The first purchase of a visit unlocked the first prize of its kind.
        assertEquals(1 << 16 | 1, app.getSlotValue(1));
        // Two BACKs leave the items and the categories, and UP then FIRE reopen the profile, whose
        // friend text now adds the cup.
        Host.key(BACK);
        Host.key(BACK);
        Host.key(UP);
        Host.key(FIRE);
        assertEquals("M is waiting for a present.\nWon a bronze cup.\n", shown(600));
    }

    @Test
    public void aTapOnAHelpPageAfterLeavingHelpInTheGameIsTaken() throws Exception {
        startGame();
        // Keys alone so far: no menu has been tapped.
        Screen.current = null;
        // UP, FIRE and BACK make a round trip from the game menu by keys alone, after which
        // inputMode must read 1.
        Host.key(UP);
        Host.key(FIRE);
        Host.key(BACK);
        assertEquals(122, GameApp.getScreenId());
        assertEquals(1, GameApp.inputMode);
        Host.key(FIRE);
        Host.key(FIRE);
        assertEquals(120, GameApp.getScreenId());
        Sprite next = Host.sprite(7005);
        // The previous arrow 7004 showing proves the tap on the next arrow turned the page.
        Host.tap((next.left >> 12) + 2, (next.top >> 12) + 2);
        assertTrue(Host.sprite(7004).visible);
    }

    @Test
    public void withTooLittleMoneyTheShopRefuses() throws Exception {
        PetsApp app = startGame();
        // 95 taken leaves 5, so FIRE on the second item shows the refusal at once, and FIRE only
        // hides it with the money unchanged.
        app.addMoney(-95);
        shop(1);
        Host.key(DOWN);
        Host.key(FIRE);
        assertEquals("You do not have enough money.", shown(4001));
        Host.key(FIRE);
        assertFalse(Host.sprite(4001).visible);
        assertEquals(5, app.getMoney());
    }
}
