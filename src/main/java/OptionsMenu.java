public final class OptionsMenu extends Screen
{
    public static boolean active = false;
    private Button[] items = new Button[7];
    /**
     * Starts at -1 so the first advanceTrack step lands on index 0.
     */
    private int cursor = -1;
    private boolean autoPlay;

    public OptionsMenu(int id)
    {
        super(id);
        // Nothing in this class sets active back to false.
        active = true;
        initState(1, Resources.textOn);
        initState(2, Resources.textOff);
    }

    private final void handleCommand()
    {
        PetsApp app = (PetsApp)AppBase.app;
        // Item ids start at 1, so id 1 maps to case 0; id 3 (case 2) does nothing.
        switch (mainItem.id - 1)
        {
            case 0:
                if (app.isEnabled(1))
                {
                    items[0].setImage(17);
                    app.enable(1);
                    app.onSoundEnabled();
                }
                else
                {
                    items[0].setImage(16);
                    app.disable(1);
                    if (app.soundOn)
                    {
                        app.onSoundDisabled();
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
                    app.enable(2);
                }
                else
                {
                    items[1].setImage(16);
                    app.disable(2);
                    app.onVibrateDisabled();
                }
                break;
            case 2:
                break;
            case 3:
                Screen.current = (Screen)(Screen2.screen);
                // Cycles the phase through 1..5: option 5 gives 6, which wraps back to 1.
                Screen.current.phase = app.option + 1;
                if (Screen.current.phase > 5)
                {
                    Screen.current.phase = 1;
                }
                // Images 343..347 match phases 1..5 in order, the same mapping onItemAdded uses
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
                app.setOption(Screen.current.phase);
                break;
            case 4:
                app.pushScreen(this);
                break;
        }
    }

    public final void onPause(int what)
    {
        // With auto play on, each pause moves on to the next track.
        if (autoPlay)
        {
            advanceTrack();
        }
        super.onPause(what);
    }

    public final boolean onItemAdded(Component widget)
    {
        if (widget != null)
        {
            int i = widget.tag;
            PetsApp app = (PetsApp)AppBase.app;
            if (widget.tag == 10002)
            {
                Registry.itemA = widget;
            }

            if (widget.tag == 10004)
            {
                Registry.itemC = widget;
            }

            if (widget.tag == 10005)
            {
                Registry.itemB = widget;
            }
            // Buttons are only bound to items while the state is 111, so in other states items
            // stays unset and handleCommand has nothing to update.
            if (super.state == 111)
            {
                if (i == 2001)
                {
                    items[0] = (Button)widget;
                    // Enabled shows image 16 and disabled shows 17.
                    items[0].setImage(17 - (app.isEnabled(1) ? 1 : 0));
                }
                if (i == 2002)
                {
                    items[1] = (Button)widget;
                    System.out.println(6);
                    items[1].setImage(17 - (app.isEnabled(2) ? 1 : 0));
                    System.out.println("pApp.m_bAblePlayVib=" + app.SupportVibrate);
                    items[1].enabled = true;
                    // Without vibration support the button stays disabled.
                    if (!app.SupportVibrate)
                    {
                        items[1].enabled = false;
                    }
                }
                if (i == 2003)
                {
                    items[3] = (Button)widget;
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
                    items[3].enabled = true;
                }
                if (widget.tag == 100)
                {
                    mainItem = (Item) widget;
                }
            }
        }
        return super.onItemAdded(widget);
    }

    public final void handleInput()
    {
        PetsApp pApp = (PetsApp)AppBase.app;
        int key = pApp.keys;
        // The masks are checked in order, so each input calls handleCommand at most once.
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
        super.handleInput();
    }

    /**
     * Plays the next entry after cursor, wrapping to 0 at the end. Does nothing while a player is
     * running, and clears autoPlay when there are no entries.
     */
    private final void advanceTrack()
    {
        PetsApp app = (PetsApp)AppBase.app;
        PlayerManager playerManager = app.playerManager;
        if (playerManager.isRunning())
        {
            return;
        }
        int i = playerManager.getCount();
        if (i <= 0)
        {
            autoPlay = false;
        }
        else
        {
            do
            {
                // Wraps the cursor, e.g. with 3 entries a cursor of 2 becomes 3 and then 0.
                cursor++;
                if (cursor >= i)
                {
                    cursor = 0;
                }
                int j = playerManager.getPlayerId(cursor);
                // id 131 is skipped unless it is the only entry
                if (j != -1 && j == 131)
                {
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
                    // Playing the last index ends auto play, so one pass over the list is played
                    // at most. With 4 entries, playing index 3 gives 3 + 1 >= 4.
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

    public final void applyOption(int itemId)
    {
        switch (itemId)
        {
            case 1:
                // Item 1 stops auto play and then plays a single next track.
                autoPlay = false;
                advanceTrack();
                break;
            case 2:
                // Item 2 only flips auto play; tracks then advance on later pauses.
                autoPlay = !autoPlay;
                break;
            default:
                break;
        }
        super.applyOption(itemId);
    }

    public final void onResize(int width, int height)
    {
    }

    public final void onPointerRelease()
    {
    }
}
