/*
 * Opens shop categories through GameMenuTest.shop and reads on-screen text by sprite id through
 * shown. The tests check the quantity picker's limits, that each visit unlocks at most one prize,
 * and how the item list wraps and how Back steps out of it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {
    private static final int UP = -1, DOWN = -2, FIRE = -5, BACK = -7;

    private static String shown(int id) {
        return GameMenuTest.shown(id);
    }

    @Test
    public void theQuantityStaysBetweenOneAndWhatTheMoneyBuys() throws Exception {
        GameMenuTest.startGame();
        GameMenuTest.shop(1);
        // Five DOWNs move from the first food item to Feast.
        for (int i = 0; i < 5; i++) {
            Host.key(DOWN);
        }
        assertEquals("Feast\nYou have: 0", shown(2501));
        Host.key(FIRE);
        Host.key(DOWN);
        // DOWN at a quantity of 1 stays at 1, and sprite 4103 is hidden at that lower limit.
        assertEquals("1", shown(4105));
        assertFalse(Host.sprite(4103).visible);
        for (int i = 0; i < 5; i++) {
            Host.key(UP);
        }
        // Five UPs stop at 4, the most that 100 money buys; sprite 4102 is hidden at that upper
        // limit.
        assertEquals("4", shown(4105));
        assertFalse(Host.sprite(4102).visible);
        assertEquals("0", shown(4109));
        // Back closes the picker without buying.
        Host.key(BACK);
        assertFalse(Host.sprite(4105).visible);
        assertEquals(100, ((PetsApp) GameApp.instance).getMoney());
    }

    @Test
    public void aVisitUnlocksAtMostOnePrize() throws Exception {
        PetsApp app = GameMenuTest.startGame();
        GameMenuTest.shop(1);
        Host.key(FIRE);
        Host.key(FIRE);
        Host.key(FIRE);
        // The first food item is bought, and prize slot 1 becomes 1 << 16 | 1.
        assertEquals(1 << 16 | 1, app.getSlotValue(1));
        // Cake would unlock the second prize, but this visit has had its unlock.
        for (int i = 0; i < 4; i++) {
            Host.key(DOWN);
        }
        assertEquals("Cake\nYou have: 0", shown(2501));
        Host.key(FIRE);
        Host.key(FIRE);
        Host.key(FIRE);
        assertEquals(1 << 16 | 1, app.getSlotValue(1));
        Host.key(BACK);
        Host.key(BACK);
        // The game menu kept the shop selected.
        Host.key(FIRE);
        Host.key(FIRE);
        for (int i = 0; i < 4; i++) {
            Host.key(DOWN);
        }
        Host.key(FIRE);
        Host.key(FIRE);
        Host.key(FIRE);
        // On the new visit Cake unlocks the second prize, so the slot becomes 1 << 16 | 3.
        assertEquals(1 << 16 | 3, app.getSlotValue(1));
        // One first item at 5 and two cakes at 10 each leave 75.
        assertEquals(100 - 5 - 10 - 10, app.getMoney());
    }

    @Test
    public void theListWrapsAtBothEnds() throws Exception {
        GameMenuTest.startGame();
        PetSelectScreen shop = GameMenuTest.shop(2);
        // Care lists the brush and the treat box; the grooming kit waits for a prize.
        assertEquals("Brush", shown(1500));
        assertEquals("Treat box", shown(1501));
        assertFalse(Host.sprite(1502).visible);
        // UP from the first item wraps to the last, and DOWN wraps back to the first.
        Host.key(UP);
        assertEquals("Treat box\nYou have: 0", shown(2501));
        Host.key(DOWN);
        assertEquals("Brush\nYou have: 0", shown(2501));
        assertEquals(shop.selected, Host.sprite(1100));
        // Back steps from the items to the categories, then leaves.
        Host.key(BACK);
        assertEquals("Food", shown(1500));
        assertTrue(Host.sprite(1502).visible);
        Host.key(BACK);
        assertEquals(122, GameApp.getScreenId());
    }
}
