/**
 * Options screen that switches sound and vibration, cycles a five-step setting, closes itself, and
 * steps through the player manager's tracks. A key press in update runs handleCommand, which picks
 * its action from the selected item's actionId and updates the matching panel image and app state.
 * handleEvent binds incoming panels into items when the screen id is 121 and sets their first
 * images from the app's current state, so a panel must pass through it before handleCommand can
 * change it. handleAction drives playback: action 1 plays the next track once, while action 2
 * toggles autoPlay so that tickSprites calls advanceTrack on each frame.
 */
public final class OptionsMenu extends Screen
{
    /**
     * Static flag that every constructor call sets to true.
     */
    public static boolean active = false;
    /**
     * Only slots 0, 1 and 3 are ever filled, by handleEvent; handleCommand reads those same slots.
     */
    private HudPanel[] items = new HudPanel[7];
    /**
     * Starts at -1 so the first increment in advanceTrack lands on index 0.
     */
    private int cursor = -1;
    private boolean autoPlay;

    public OptionsMenu(int id)
    {
        super(id);
        active = true;
        addAction(1, GameCallback.ITEM_ONE);
        addAction(2, GameCallback.ITEM_TWO);
    }

    /**
     * The case is actionId minus one: 1 toggles sound, 2 toggles vibration, 3 does nothing, 4
     * cycles the setting and 5 schedules removal of this screen.
     */
    private final void handleCommand()
    {
        PetsApp app = (PetsApp)GameApp.instance;
        switch (selected.actionId - 1)
        {
            case 0:
                if (app.isEnabled(1))
                {
                    // Image 17 marks off and 16 marks on, matching the formula handleEvent uses
                    // when it binds the panel.
                    items[0].setImage(17);
                    app.switchOff(1);
                    app.onSoundOff();
                }
                else
                {
                    items[0].setImage(16);
                    app.switchOn(1);
                    // Turning sound on resumes playback only when own music is set; otherwise page
                    // 0 is shown.
                    if (app.ownMusic)
                    {
                        app.onSoundOn();
                    }
                    else
                    {
                        app.showPage(0);
                    }
                }
                break;
            case 1:
                System.out.println("vibration on off");
                if (app.isEnabled(2))
                {
                    items[1].setImage(17);
                    app.switchOff(2);
                }
                else
                {
                    items[1].setImage(16);
                    app.switchOn(2);
                    app.onVibrationOn();
                }
                break;
            case 2:
                break;
            case 3:
                Screen.current = (Screen)(Screen2.currentScreen);
                // The next phase wraps around: option 2 gives phase 3, and option 5 gives 6, which
                // the check below resets to 1.
                Screen.current.phase = app.option + 1;
                if (Screen.current.phase > 5)
                {
                    Screen.current.phase = 1;
                }
                // Images 343..347 match phases 1..5 in order, the same mapping handleEvent uses
                // for app.option.
                switch(Screen.current.phase)
                {
                    case 1:
                    items[3].setImage(343);
                    break;
                    case 2:
                    items[3].setImage(344);
                    break;
                    case 3:
                    items[3].setImage(345);
                    break;
                    case 4:
                    items[3].setImage(346);
                    break;
                    case 5:
                    items[3].setImage(347);
                }
                // Stores the new phase as app.option, so the next press continues from it.
                app.setOption(Screen.current.phase);
                break;
            case 4:
                app.scheduleRemoval(this);
                break;
        }
    }

    public final void tickSprites(int ms)
    {
        // With auto play on, each frame moves on to the next track.
        if (autoPlay)
        {
            advanceTrack();
        }
        super.tickSprites(ms);
    }

    public final boolean handleEvent(Sprite widget)
    {
        if (widget != null)
        {
            int i = widget.id;
            PetsApp app = (PetsApp)GameApp.instance;
            // These three ids are stored in GameScreen's static fields whatever the screen id is.
            if (widget.id == 10002)
            {
                GameScreen.itemA = widget;
            }

            if (widget.id == 10004)
            {
                GameScreen.itemC = widget;
            }

            if (widget.id == 10005)
            {
                GameScreen.itemB = widget;
            }
            // Panels are only bound to items while the screen id is 121, so on other ids items
            // stays unset and handleCommand has nothing to update.
            if (super.screenId == 121)
            {
                if (i == 2001)
                {
                    items[0] = (HudPanel)widget;
                    // An enabled switch shows 17 - 1 = 16 and a disabled one shows 17.
                    items[0].setImage(17 - (app.isEnabled(1) ? 1 : 0));
                }
                if (i == 2002)
                {
                    items[1] = (HudPanel)widget;
                    System.out.println(6);
                    items[1].setImage(17 - (app.isEnabled(2) ? 1 : 0));
                    System.out.println("pApp.m_bAblePlayVib=" + app.canVibrate);
                    items[1].visible = true;
                    // Without vibration support the panel stays hidden.
                    if (!app.canVibrate)
                    {
                        items[1].visible = false;
                    }
                }
                if (i == 2003)
                {
                    items[3] = (HudPanel)widget;
                    // An option outside 1..5 leaves the panel's image unchanged.
                    switch(app.option)
                    {
                        case 1:
                        items[3].setImage(343);
                        break;
                        case 2:
                        items[3].setImage(344);
                        break;
                        case 3:
                        items[3].setImage(345);
                        break;
                        case 4:
                        items[3].setImage(346);
                        break;
                        case 5:
                        items[3].setImage(347);
                    }
                    items[3].visible = true;
                }
                if (widget.id == 100)
                {
                    mainItem = (Button) widget;
                }
            }
        }
        // Every event, bound or not, is still passed to the base class.
        return super.handleEvent(widget);
    }

    public final void update()
    {
        PetsApp pApp = (PetsApp)GameApp.instance;
        int key = pApp.pressedKeys;
        // All three key masks lead to the same handleCommand, so it runs at most once per update
        // even when several bits are set.
        if ((key & 0x90020) != 0)
        {
            handleCommand();
        }
        else
        {
            if ((key & 0x4010) != 0)
            {
                handleCommand();
            }
            else
            {
                if ((key & 0x8040) != 0)
                {
                    handleCommand();
                }
            }

        }
        super.update();
    }

    private final void advanceTrack()
    {
        PetsApp app = (PetsApp)GameApp.instance;
        PlayerManager playerManager = app.playerManager;
        // Returns while a track is still running, so auto play waits for the current track to end
        // before moving on.
        if (playerManager.isRunning())
        {
            return;
        }
        int i = playerManager.getCount();
        // With no players, auto play is switched off and nothing is played.
        if (i <= 0)
        {
            autoPlay = false;
        }
        else
        {
            do
            {
                // The cursor wraps around; with a count of 3, cursor 2 becomes 3 and is then reset
                // to 0.
                cursor++;
                if (cursor >= i)
                {
                    cursor = 0;
                }
                int j = playerManager.getPlayerId(cursor);
                // id 131 is skipped unless it is the only entry
                if (j != -1 && j == PetsApp.MUSIC)
                {
                    // Setting j to -1 makes the loop move on to the next index.
                    if (i > 1)
                    {
                        j = -1;
                    }
                    else
                    {
                        autoPlay = false;
                        return;
                    }
                }
                if (j != -1)
                {
                    playerManager.play(j);
                    // Playing the last index ends auto play; with a count of 3, playing cursor 2
                    // turns autoPlay off.
                    if (cursor + 1 >= i)
                    {
                        autoPlay = false;
                        return;
                    }
                    return;
                }
            }
            while (true);
        }
    }

    public final void handleAction(int itemId)
    {
        switch (itemId)
        {
            case 1:
                // Action 1 cancels auto play and plays exactly one next track.
                autoPlay = false;
                advanceTrack();
                break;
            case 2:
                // Item 2 only flips auto play; tracks then advance on later frames.
                autoPlay = !autoPlay;
                break;
            default:
                break;
        }
        super.handleAction(itemId);
    }

    /**
     * Empty overrides, so pointer presses and hiding run no code from this class.
     */
    public final void onPointerPressed(int x, int y)
    {
    }

    public final void onHide()
    {
    }
}
