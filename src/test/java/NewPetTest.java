/*
 * Walks the new pet steps through Host: PetScreen's states 0 to 4 up to the name, then
 * PetRoomScreen's pages for the friend, checking panel 202, what the app saves, and where back
 * keys and taps lead. Names are typed by multi-tap: repeating a digit key cycles its letters, and
 * a different key or a pause longer than HudPanel.TAP_TIME ends the letter. PetScreen.itemIndex is
 * static, so the last test sets it before each use.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewPetTest {
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

    private static String shown(int id) {
        return Host.text((HudPanel) Host.sprite(id));
    }

    private static PetScreen pet() {
        return (PetScreen) Host.top();
    }

    private static PetRoomScreen room() {
        return (PetRoomScreen) Host.top();
    }

    @Test
    public void makesBothStepsOfAPetAndStartsTheGame() throws Exception {
        PetsApp app = Host.start();
        Host.key(FIRE);
        assertEquals(0, pet().state);
        assertEquals("Kitten", shown(202));
        // RIGHT cycles the two kinds and wraps back to Kitten.
        Host.key(RIGHT);
        assertEquals("Puppy", shown(202));
        Host.key(RIGHT);
        assertEquals("Kitten", shown(202));
        Host.key(DOWN);
        assertEquals(1, pet().state);
        // Coats: the -1 entry is skipped, so left from the first wraps to the third.
        Host.key(LEFT);
        assertEquals("Curly coat", shown(202));
        Host.key(DOWN);
        Host.key(RIGHT);
        assertEquals("Brown", shown(202));
        // UP steps back from state 2 to state 1.
        Host.key(UP);
        assertEquals(1, pet().state);
        Host.key(DOWN);
        Host.key(DOWN);
        Host.key(DOWN);
        assertEquals(4, pet().state);

        // The name: multi-tap on 2 and 3, the clear key deletes, and a pause ends a letter.
        Host.key('2');
        Host.key('2');
        assertEquals("B", shown(202));
        // A different key ends B at once, and two '3' presses give E.
        Host.key('3');
        Host.key('3');
        assertEquals("BE", shown(202));
        // Key -8 deletes the last letter, leaving B.
        Host.key(-8);
        assertEquals("B", shown(202));
        Thread.sleep(HudPanel.TAP_TIME + 100);
        Host.key('2');
        assertEquals("BA", shown(202));
        Host.key(FIRE);
        // Saved choices: kind 0 (Kitten), coat 2 (the third, reached by the wrapping LEFT) and
        // colour 1 (Brown after one RIGHT), with the name as zero-terminated bytes.
        assertEquals(0, app.savedIndices[0]);
        assertEquals(2, app.savedIndices[1]);
        assertEquals(1, app.savedIndices[2]);
        assertArrayEquals("BA\0".getBytes(), app.savedBytes);

        assertEquals(0, room().currentPage);
        assertEquals("Kitten friend", shown(10202));
        Host.key(RIGHT);
        // RIGHT on page 0 picks the second friend kind, and the RIGHT on page 1 gives
        // savedSelection[1] its 1.
        assertEquals("Puppy friend", shown(10202));
        Host.key(DOWN);
        Host.key(RIGHT);
        Host.key(DOWN);
        assertEquals(2, room().currentPage);
        Host.key('6');
        Host.key(FIRE);
        assertEquals(1, app.savedSelection[0]);
        assertEquals(1, app.savedSelection[1]);
        assertArrayEquals("M\0".getBytes(), app.savedCopy);
        // Finishing the friend unlocks the game, enters 122 and sets the money to START_MONEY.
        assertTrue(app.isUnlocked());
        assertEquals(122, GameApp.getScreenId());
        assertTrue(app.inGame);
        assertEquals(PetsApp.START_MONEY, app.getMoney());
    }

    @Test
    public void anEmptyNameShowsTheAlertAndStays() throws Exception {
        Host.start();
        GameMenuTest.toTheName();
        PetScreen screen = pet();
        // FIRE with no letters typed opens the alert 161 instead of the friend's pages, and FIRE
        // on it returns to the same screen, still at state 4.
        Host.key(FIRE);
        assertEquals(161, GameApp.getScreenId());
        assertEquals("Please give your pet a name first.", shown(1612));
        Host.key(FIRE);
        assertEquals(screen, Host.top());
        assertEquals(4, screen.state);
    }

    @Test
    public void backPathsLeadToTheMainMenuAndToTheNameOfThePet() throws Exception {
        PetsApp app = Host.start();
        Host.key(FIRE);
        Host.key(DOWN);
        // BACK on state 1 returns to state 0, and BACK on state 0 leaves to the main menu 115.
        Host.key(BACK);
        assertEquals(0, pet().state);
        Host.key(BACK);
        assertEquals(115, GameApp.getScreenId());

        GameMenuTest.toTheName();
        Host.key('9');
        Host.key(FIRE);
        assertEquals(0, room().currentPage);
        // Leaving the friend's first page by BACK saves nothing: the game stays locked and
        // savedCopy stays null.
        Host.key(BACK);
        // PetScreen resumes at its name step with the name given.
        assertEquals(4, pet().state);
        assertEquals("W", shown(202));
        assertFalse(app.isUnlocked());
        assertNull(app.savedCopy);
    }

    private static void tap(int id) throws Exception {
        Sprite sprite = Host.sprite(id);
        // Two pixels in from the sprite's top left corner, after shifting its fixed point box down
        // to pixels.
        Host.tap((sprite.left >> 12) + 2, (sprite.top >> 12) + 2);
    }

    @Test
    public void aNameOutlivesATapAwayFromItsStepOrPage() throws Exception {
        Host.start();
        GameMenuTest.toTheName();
        Host.key('5');
        // Tap 310 goes back to state 0 and tap 314 to state 4, with the typed J kept.
        tap(310);
        assertEquals(0, pet().state);
        tap(314);
        assertEquals(4, pet().state);
        assertEquals("J", shown(202));
        Host.key(FIRE);

        // The friend's first page: a tap where the page-1 buttons sit does nothing.
        Host.tap(200, 300);
        assertEquals(0, room().currentPage);
        assertEquals("Kitten friend", shown(10202));
        Host.key(DOWN);
        Host.key(DOWN);
        Host.key('6');
        // The M typed on page 2 outlives the tap to page 0 and shows again after tap 312; after
        // the pause a second '6' adds a new M across the tap to page 1.
        tap(310);
        assertEquals(0, room().currentPage);
        tap(312);
        assertEquals("M", shown(202));
        Thread.sleep(HudPanel.TAP_TIME + 100);
        Host.key('6');
        tap(301);
        assertEquals(1, room().currentPage);
        tap(312);
        assertEquals("MM", shown(202));
    }

    @Test
    public void theLetterPickerStopsAtItsEndsAndItsPanelsType() throws Exception {
        Host.start();
        GameMenuTest.toTheName();
        PetScreen.itemIndex = 34;
        // From 34, two taps on 341 stop at 35, the last letter, which 203 shows as 9.
        tap(341);
        tap(341);
        assertEquals(35, PetScreen.itemIndex);
        assertEquals("9", shown(203));
        // 339 types the picked letter and 340 steps back one, giving 98; 338 then deletes a
        // letter.
        tap(339);
        tap(340);
        tap(339);
        assertEquals("98", shown(202));
        tap(338);
        assertEquals("9", shown(202));
        PetScreen.itemIndex = 1;
        // From 1, two taps on 340 stop at 0, the letter A.
        tap(340);
        tap(340);
        assertEquals(0, PetScreen.itemIndex);
        assertEquals("A", shown(203));
    }
}
