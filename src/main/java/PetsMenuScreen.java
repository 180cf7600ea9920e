/**
 * Menu screen that tracks its panels by sprite id and can step through the PlayerManager's clips,
 * either once per action or once per frame.
 */
public final class PetsMenuScreen extends Screen {

    public static boolean active = false;
    /**
     * Only slots 0, 1 and 3 are filled, by handleEvent on screen 121, and handleState reads slots
     * 0 and 3, so those panels must have been registered before a matching key press.
     */
    private HudPanel[] menuItems = new HudPanel[7];
    /**
     * Starts at -1 so the first increment in cycleSelection lands on index 0.
     */
    private int cycleIndex = -1;
    /**
     * While true, tickSprites calls cycleSelection every frame; it is cleared once the last index
     * has been played and flipped by action 2.
     */
    private boolean autoCycle;

    public PetsMenuScreen(int id) {
        super(id);
        active = true;
        // Action 1 steps to the next clip once and action 2 toggles per-frame cycling; see
        // handleAction.
        addAction(1, GameCallback.ITEM_ONE);
        addAction(2, GameCallback.ITEM_TWO);
    }

    /**
     * Dispatches on the selected action id minus one: id 1 switches setting 1, id 4 advances the
     * option, id 5 schedules this screen for removal, and id 3 and any other id do nothing.
     */
    private void handleState() {
        PetsApp app = (PetsApp) GameApp.instance;
        switch (selected.actionId - 1) {
            case 0:
                if (app.isEnabled(1)) {
                    // The frames chosen here are the reverse of those handleEvent sets for the
                    // same setting, because this switches it.
                    menuItems[0].setImage(17);
                    app.switchOff(1);
                    app.onSoundOff();
                } else {
                    menuItems[0].setImage(16);
                    app.switchOn(1);
                    if (app.ownMusic) {
                        app.onSoundOn();
                    } else {
                        app.showPage(0);
                    }
                }
                break;
            case 2:
                break;
            case 3:
                current = (Screen) Screen2.currentScreen;
                // The option advances by one and wraps above 5, e.g. option 5 gives phase 6, reset
                // to 1 and frame 343, and option 3 gives phase 4 and frame 346.
                current.phase = app.option + 1;
                if (current.phase > 5) {
                    current.phase = 1;
                }
                switch (current.phase) {
                    case 1:
                        menuItems[3].setImage(343);
                        break;
                    case 2:
                        menuItems[3].setImage(344);
                        break;
                    case 3:
                        menuItems[3].setImage(345);
                        break;
                    case 4:
                        menuItems[3].setImage(346);
                        break;
                    case 5:
                        menuItems[3].setImage(347);
                        break;
                }
                // Stored back so the next press continues from the new value.
                app.setOption(current.phase);
                break;
            case 4:
                app.scheduleRemoval(this);
        }
    }

    /**
     * Cycling runs before the base tick, so a clip started this frame is already playing when the
     * sprites advance.
     */
    public void tickSprites(int deltaTime) {
        if (autoCycle) {
            cycleSelection();
        }
        super.tickSprites(deltaTime);
    }

    /**
     * Records sprites by id as they arrive: ids 10002, 10004 and 10005 go to GameScreen fields on
     * any screen, while the panels and button 100 are kept only when screenId is 121; the base
     * handler always runs afterwards.
     */
    public boolean handleEvent(Sprite source) {
        if (source != null) {
            int id = source.id;
            PetsApp app = (PetsApp) GameApp.instance;
            if (source.id == 10002) {
                GameScreen.itemA = source;
            }
            if (source.id == 10004) {
                GameScreen.itemC = source;
            }
            if (source.id == 10005) {
                GameScreen.itemB = source;
            }
            if (screenId == 121) {
                if (id == 2001) {
                    menuItems[0] = (HudPanel) source;
                    // An enabled setting shows frame 16 and a disabled one frame 17, the same pair
                    // handleState swaps.
                    menuItems[0].setImage(17 - (app.isEnabled(1) ? 1 : 0));
                }
                if (id == 2002) {
                    menuItems[1] = (HudPanel) source;
                    menuItems[1].setImage(17 - (app.isEnabled(2) ? 1 : 0));
                    // Panel 2002 is hidden where the device cannot vibrate.
                    if (!app.canVibrate) {
                        menuItems[1].visible = false;
                    }
                }
                if (id == 2003) {
                    menuItems[3] = (HudPanel) source;
                    // An option outside 1..5 keeps the current frame, but the panel is still
                    // shown.
                    switch (app.option) {
                        case 1:
                            menuItems[3].setImage(343);
                            break;
                        case 2:
                            menuItems[3].setImage(344);
                            break;
                        case 3:
                            menuItems[3].setImage(345);
                            break;
                        case 4:
                            menuItems[3].setImage(346);
                            break;
                        case 5:
                            menuItems[3].setImage(347);
                            break;
                    }
                    menuItems[3].visible = true;
                }
                if (source.id == 100) {
                    mainItem = (Button) source;
                }
            }
        }
        return super.handleEvent(source);
    }

    public void update() {
        PetsApp app = (PetsApp) GameApp.instance;
        int keys = app.pressedKeys;
        // The else-if chain makes handleState run at most once per update even when the pressed
        // keys match several masks.
        if ((keys & 0x90020) != 0) {
            handleState();
        } else if ((keys & 0x4010) != 0) {
            handleState();
        } else if ((keys & 0x8040) != 0) {
            handleState();
        }
        super.update();
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onHide() {
    }

    /**
     * Acts only while the PlayerManager is idle: advances cycleIndex with wraparound, passes over
     * entries equal to PetsApp.MUSIC when other clips exist, and plays the clip it lands on.
     */
    private void cycleSelection() {
        PetsApp app = (PetsApp) GameApp.instance;
        PlayerManager anim = app.playerManager;
        // An empty PlayerManager leaves autoCycle unchanged, so the check repeats every frame.
        if (!anim.isRunning()) {
            int count = anim.getCount();
            if (count > 0) {
                int clip;
                // Example with three clips and cycleIndex 2: the index wraps to 0, and if clip 0
                // is PetsApp.MUSIC, clip becomes -1 and the loop moves on to index 1.
                do {
                    cycleIndex++;
                    if (cycleIndex >= count) {
                        cycleIndex = 0;
                    }
                    int clipId = anim.getPlayerId(cycleIndex);
                    // clip 131 is skipped unless it is the only one
                    if (clipId != -1 && clipId == PetsApp.MUSIC) {
                        if (count > 1) {
                            clip = -1;
                        } else {
                            autoCycle = false;
                            return;
                        }
                    } else {
                        clip = clipId;
                    }
                } while (clip == -1);
                anim.play(clip);
                // With three clips, playing index 2 ends auto-cycling, so a cycle started mid-list
                // stops at the list's end rather than wrapping.
                if (cycleIndex + 1 >= count) {
                    autoCycle = false;
                }
            } else {
                autoCycle = false;
            }
        }
    }

    public void handleAction(int action) {
        switch (action) {
            case 1:
                // A manual step also cancels any running auto-cycle before stepping once.
                autoCycle = false;
                cycleSelection();
                break;
            case 2:
                autoCycle = autoCycle ? false : true;
        }
        super.handleAction(action);
    }
}
