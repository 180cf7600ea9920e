/*
 * Checks the main menu the game starts on: screen 115, its four entries by action id in order, the
 * first one selected, and the highlight mainItem shown at the selected entry's height.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void startsAtTheMainMenuWithItsEntries() throws Exception {
        Host.start();
        Screen menu = (Screen) Host.top();
        assertEquals(115, menu.screenId);
        assertEquals(115, GameApp.getScreenId());
        // No saved pet hides continue (2) and game mode 0 drops entry 6.
        assertEquals(4, menu.itemList.size);
        int[] actions = {1, 3, 4, 5};
        for (int i = 0; i < actions.length; i++) {
            assertEquals(actions[i], ((Sprite) menu.itemList.items[i]).actionId);
        }
        assertSame(menu.itemList.items[0], menu.selected);
        // mainItem follows the selected entry by taking its anchorY.
        assertEquals(menu.selected.anchorY, menu.mainItem.anchorY);
        assertTrue(menu.mainItem.visible);
    }
}
