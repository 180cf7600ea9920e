/*
 * Checks the options screen 121, opened by DOWN and FIRE from the main menu: entry 2001 toggles
 * between On and Off, entry 2003 cycles 1 to 5, and with the file store both come back after
 * Host.restart. The second test relies on this host's canVibrate being false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {
    private static final int DOWN = -2, LEFT = -3, FIRE = -5, BACK = -7;

    private static String value(int id) {
        return Host.text((HudPanel) Host.sprite(id));
    }

    private static int selected() {
        return ((Screen) Host.top()).selected.actionId;
    }

    @Test
    public void togglesAndCyclesAndARestartKeepsThem() throws Exception {
        // The file store keeps the saved values across Host.restart.
        PetsApp app = Host.start("file");
        Host.key(DOWN);
        Host.key(FIRE);
        assertEquals(121, GameApp.getScreenId());
        assertEquals("On", value(2001));
        assertEquals("1", value(2003));

        Host.key(FIRE);
        assertEquals("Off", value(2001));
        assertFalse(app.isEnabled(1));
        // LEFT toggles as FIRE does.
        Host.key(LEFT);
        assertEquals("On", value(2001));
        assertTrue(app.isEnabled(1));
        Host.key(FIRE);

        Host.key(DOWN);
        assertEquals(4, selected());
        // FIRE raises the value 2 to 5, wraps to 1, and one more gives 2, which app.option holds.
        for (int i = 2; i <= 5; i++) {
            Host.key(FIRE);
            assertEquals(Integer.toString(i), value(2003));
        }
        Host.key(FIRE);
        assertEquals("1", value(2003));
        Host.key(FIRE);
        assertEquals(2, app.option);

        Host.key(BACK);
        assertEquals(115, GameApp.getScreenId());
        // Settings.changed must be false again once the main menu is up.
        assertFalse(Settings.changed);

        app = Host.restart();
        Host.key(DOWN);
        Host.key(FIRE);
        assertEquals("Off", value(2001));
        assertEquals("2", value(2003));
        assertFalse(app.isEnabled(1));
        assertEquals(2, app.option);
    }

    @Test
    public void withoutVibrationItsEntryIsHiddenAndCloseMovesUp() throws Exception {
        Host.start();
        Host.key(DOWN);
        Host.key(FIRE);
        Screen options = (Screen) Host.top();
        // This host's device cannot vibrate.
        assertFalse(GameApp.instance.canVibrate);
        // With entry 2 and its value 2002 hidden, close (5) moves up to entry 2's place, and two
        // DOWNs across the three entries reach it.
        assertFalse(Host.sprite(2).visible);
        assertFalse(Host.sprite(2002).visible);
        assertEquals(3, options.itemList.size);
        assertEquals(Host.sprite(2).anchorY, Host.sprite(5).anchorY);
        Host.key(DOWN);
        Host.key(DOWN);
        assertEquals(5, selected());
        Host.key(FIRE);
        assertEquals(115, GameApp.getScreenId());
    }
}
