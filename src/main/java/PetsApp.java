import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: loads the resources, keeps the settings and the pet in a RecordStore and moves
 * between the main menu, the making of a new pet and the game.
 *
 * <p>A pet is made in two steps, each with a name: PetScreen (savedIndices, savedBytes), then
 * PetRoomScreen (savedSelection, savedCopy). The game proper (the game level, screen 119) is not in
 * this code: the game starts at the in-game menu, screen 122.</p>
 */
public class PetsApp extends GameApp {
    /** Resource of the string table. */
    public static final int STRINGS = 1;
    /** The resources read by readResource: the string table and the layouts of the screens. */
    public static final int[] TEXTS = {STRINGS, 114, 115, 116, 117, 118, 120, 121, 122, 123, 161};
    /** The menus' looping music. */
    public static final int MUSIC = 131;
    /** The sounds the game plays. */
    public static final int[] SOUNDS = {37, 61, MUSIC, 362, 373};
    /** Targets of showScreen. */
    public static final int GAME = 0;
    public static final int NEW_PET = 38;
    /** Questions of playSound whose yes does something. */
    public static final int ASK_NEW_PET = 362;
    public static final int ASK_QUIT = 37;
    public static final int START_MONEY = 100;
    private static final String STORE = "pets";

    /** 0 hides the main menu's sixth entry; 2 makes it reset the game, any other value help. */
    public static int gameMode = 0;

    // The pet
    public int[] savedIndices = new int[4];
    public byte[] savedBytes;
    public int[] savedSelection = new int[2];
    public byte[] savedCopy;
    private int money;
    /** Bits of the one-off items owned (itemTable column 4). */
    private int owned;
    /** Count of each countable item (itemTable column 5). */
    private int[] counts = new int[8];
    /** Per slot kind, the bits unlocked (the low 16 bits of an unlock id). */
    private int[] unlocked = new int[4];
    private int level;
    private int counter;
    /** Name id of the last one-off item bought, 0 for none. */
    private int favourite;

    // Settings
    /** Bit 1 sound, bit 2 vibration. */
    private int enabled = 6;
    /** The five-value option, 1 to 5. */
    public int option = 1;
    /** Whether the looping track due is a screen's own (a game or a new pet), not the menus'. */
    public boolean ownMusic;
    private int music = -1;

    /** The choice screen of the game proper (124) is not in this code; nothing is chosen. */
    public int currentGroup;

    public void loadResources() {
        resourceSizes = new int[4096];
        for (int i = 0; i < TEXTS.length; i++) {
            try {
                InputStream in = getClass().getResourceAsStream("/" + TEXTS[i]);
                while (in.read() != -1) {
                    resourceSizes[TEXTS[i]]++;
                }
                in.close();
            } catch (Exception e) {
            }
        }
        loadStringTable(STRINGS);
        mainMenu = new Menu();
        for (int i = 0; i < SOUNDS.length; i++) {
            playerManager.addPlayer(SOUNDS[i]);
        }
        canVibrate = Display.getDisplay(this).vibrate(0);
    }

    public int initGame() {
        restoreState();
        resetState();
        return 1;
    }

    /** Pending action 0 shows the main menu, 1 PetScreen at its name step and 2 PetRoomScreen. */
    public void resetState() {
        switch (pendingAction) {
            case 1:
                pushScene(new PetScreen());
                break;
            case 2:
                pushScene(new PetRoomScreen());
                break;
            default:
                inGame = false;
                inputMode = 0;
                ownMusic = false;
                showPage(0);
                pushScene(new Screen(115));
        }
    }

    /** Saves the settings whenever they changed. */
    public int updateScenes(int elapsed) {
        int result = super.updateScenes(elapsed);
        if (Settings.changed) {
            Settings.changed = false;
            saveState();
        }
        return result;
    }

    public void destroyApp(boolean unconditional) {
        saveState();
    }

    // -----------------------------------------------------------------
    // Flow
    // -----------------------------------------------------------------

    /**
     * Leaves the scenes for target (GAME: the in-game menu with the saved pet; NEW_PET: the first
     * step of a new pet, replacing the old one) and starts its looping track.
     */
    public final void showScreen(int target, int track) {
        clearScenes();
        if (target == NEW_PET) {
            savedBytes = null;
            savedCopy = null;
            pushScene(new PetScreen());
        } else {
            inGame = true;
            pushScene(new Screen(122));
        }
        ownMusic = true;
        startMusic(track);
    }

    /** Plays sound id, and asks its question (text id) in a popup whose yes runs answer(id). */
    public final void playSound(int id) {
        if (isEnabled(1)) {
            playerManager.play(id);
        }
        Camera ask = new Camera(161, 161, null);
        ask.setTarget(id, id);
        pushScene(ask);
    }

    /** Question id was answered yes. */
    public final void answer(int id) {
        inputMode = 0;
        if (id == ASK_NEW_PET) {
            showScreen(NEW_PET, ASK_NEW_PET);
        } else if (id == ASK_QUIT) {
            clearScenes();
        }
    }

    /** A saved pet exists. */
    public final boolean isUnlocked() {
        return savedBytes != null && savedCopy != null;
    }

    /** Keeps the pet just made, with a new pet's money and nothing else. */
    public final void openSavedPet() {
        money = START_MONEY;
        owned = 0;
        counts = new int[8];
        unlocked = new int[4];
        level = 0;
        counter = 0;
        favourite = 0;
        saveState();
    }

    /** Forgets the saved pet. */
    public final void resetGame() {
        savedBytes = null;
        savedCopy = null;
        saveState();
    }

    public final void showHelp() {
        pushScene(new Screen(118));
    }

    public final int getRemaining() {
        return 0;
    }

    public final void applyChoice(int group) {
        currentGroup = group;
    }

    public final void finishLevel() {
    }

    // -----------------------------------------------------------------
    // Settings
    // -----------------------------------------------------------------

    public final boolean isEnabled(int k) {
        return (enabled & (1 << k)) != 0;
    }

    /** Switches setting k off. */
    public final void switchOff(int k) {
        enabled &= ~(1 << k);
    }

    /** Switches setting k on. */
    public final void switchOn(int k) {
        enabled |= 1 << k;
    }

    public final void setOption(int value) {
        option = value;
    }

    /** Sound was switched off. */
    public final void onSoundOff() {
        playerManager.stopAll();
        playerManager.stopCurrent();
    }

    /** Sound was switched on during a screen with its own track. */
    public final void onSoundOn() {
        startMusic(music);
    }

    /** Sound was switched on, or a menu shows: page 0 starts the menus' music. */
    public final void showPage(int page) {
        if (page == 0) {
            startMusic(MUSIC);
        }
    }

    /** Vibration was switched on: a short buzz shows it. */
    public final void onVibrationOn() {
        playerManager.vibrate2(300);
    }

    private void startMusic(int track) {
        music = track;
        if (isEnabled(1)) {
            playerManager.playNow(track);
        }
    }

    // -----------------------------------------------------------------
    // The pet
    // -----------------------------------------------------------------

    public final int getPetPart(int i) {
        return savedIndices[i];
    }

    public final int getSelection(int i) {
        return savedSelection[i];
    }

    /** Name given in PetRoomScreen. */
    public final byte[] getPetBytes() {
        return savedCopy;
    }

    /** Name given in PetScreen. */
    public final byte[] getRoomBytes() {
        return savedBytes;
    }

    /** The colour chosen in PetScreen's third step, an animation variant. */
    public final int getPetColor() {
        return savedIndices[2];
    }

    /** Both steps of the pet were made. */
    public final boolean isComplete() {
        return isUnlocked();
    }

    public final int getMoney() {
        return money;
    }

    public final void addMoney(int amount) {
        money += amount;
    }

    /** Buys one of itemTable row i: a one-off item is owned from now, a countable one counted. */
    public final void buyItem(int i) {
        money -= itemTable[i][2];
        if (itemTable[i][4] != 0) {
            owned |= itemTable[i][4];
            favourite = itemTable[i][0];
        } else {
            counts[itemTable[i][5]]++;
        }
    }

    public final boolean isOwned(int bits) {
        return (owned & bits) != 0;
    }

    public final int getItemCount(int k) {
        return counts[k];
    }

    /** How many of itemTable row i the pet holds. */
    public final int getItemValue(int i) {
        if (itemTable[i][4] != 0) {
            return isOwned(itemTable[i][4]) ? 1 : 0;
        }
        return counts[itemTable[i][5]];
    }

    /** Name id of the last one-off item bought, 0 for none. */
    public final int getFavourite() {
        return favourite;
    }

    /**
     * An unlock id is kind << 16 | bit. Each kind unlocks its bits in order, so a bit can be
     * unlocked once the one below it is.
     */
    public final boolean canUnlock(int id) {
        int bits = unlocked[id >> 16];
        int bit = id & 65535;
        return (bits & bit) == 0 && (bit == 1 || (bits & bit >> 1) != 0);
    }

    /** Unlocks id; false when it could not be unlocked. */
    public final boolean unlock(int id) {
        if (!canUnlock(id)) {
            return false;
        }
        unlocked[id >> 16] |= id & 65535;
        return true;
    }

    /** Slot kind and its unlocked bits, kind << 16 | bits. */
    public final int getSlotValue(int slot) {
        return slot << 16 | unlocked[slot];
    }

    public final int getLevelIndex() {
        return level;
    }

    public final int getCounter() {
        return counter;
    }

    // -----------------------------------------------------------------
    // Name entry and painting
    // -----------------------------------------------------------------

    /** Shows in view the letters of the key being typed into field, or hides view. */
    public final void applyPet(HudPanel field, HudPanel view) {
        if (field.lastKey >= 0) {
            view.setData((HudPanel.KEY_LETTERS[field.lastKey] + "\0").getBytes(), false);
            view.visible = true;
        } else {
            view.visible = false;
        }
    }

    /** Loading paint: the load's progress as a bar. */
    public final void paintApp(Graphics g, int progress) {
        g.setColor(0x535d9b);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);
        g.drawRect(20, screenHeight / 2, screenWidth - 41, 10);
        g.fillRect(22, screenHeight / 2 + 2, (screenWidth - 44) * GameApp.min(progress, 100) / 100, 7);
    }

    /** Style 8 areas show the game world, which is not in this code. */
    public final void drawCustom(Graphics g, int x, int y, int w, int h) {
    }

    /** Colour of a bar filled val percent (12-bit fixed point): green, then yellow, then red. */
    public static int colorFor(int val) {
        int percent = val >> 12;
        return percent > 50 ? 0x32cd32 : percent > 25 ? 0xffd700 : 0xff4b4b;
    }

    /** Colour of a pie of val degrees (12-bit fixed point), as colorFor of its share of 360. */
    public static int arcColor(int val) {
        return colorFor(val / 360 * 100);
    }

    // -----------------------------------------------------------------
    // RecordStore: record 1 the settings, record 2 the pet
    // -----------------------------------------------------------------

    /** Writes the settings and the pet. */
    public final void saveState() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(enabled);
            out.writeInt(option);
            byte[] settingsRecord = bytes.toByteArray();
            bytes.reset();
            out.writeBoolean(isUnlocked());
            if (isUnlocked()) {
                for (int i = 0; i < 4; i++) {
                    out.writeInt(savedIndices[i]);
                    out.writeInt(unlocked[i]);
                }
                out.writeInt(savedSelection[0]);
                out.writeInt(savedSelection[1]);
                writeName(out, savedBytes);
                writeName(out, savedCopy);
                out.writeInt(money);
                out.writeInt(owned);
                for (int i = 0; i < counts.length; i++) {
                    out.writeInt(counts[i]);
                }
                out.writeInt(level);
                out.writeInt(counter);
                out.writeInt(favourite);
            }
            byte[] petRecord = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(settingsRecord, 0, settingsRecord.length);
                store.addRecord(petRecord, 0, petRecord.length);
            } else {
                store.setRecord(1, settingsRecord, 0, settingsRecord.length);
                store.setRecord(2, petRecord, 0, petRecord.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads back what saveState wrote; nothing changes when nothing was saved. */
    public final void restoreState() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                enabled = in.readInt();
                option = in.readInt();
                in = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
                if (in.readBoolean()) {
                    for (int i = 0; i < 4; i++) {
                        savedIndices[i] = in.readInt();
                        unlocked[i] = in.readInt();
                    }
                    savedSelection[0] = in.readInt();
                    savedSelection[1] = in.readInt();
                    savedBytes = readName(in);
                    savedCopy = readName(in);
                    money = in.readInt();
                    owned = in.readInt();
                    for (int i = 0; i < counts.length; i++) {
                        counts[i] = in.readInt();
                    }
                    level = in.readInt();
                    counter = in.readInt();
                    favourite = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void writeName(DataOutputStream out, byte[] name) throws java.io.IOException {
        out.writeShort(stringLength(name));
        out.write(name, 0, stringLength(name));
    }

    private static byte[] readName(DataInputStream in) throws java.io.IOException {
        byte[] name = new byte[in.readShort() + 1];
        in.readFully(name, 0, name.length - 1);
        return name;
    }
}
