/*
 * Drives a pet room screen of up to three pages: page 0 picks a type (selection[0], 0 or 1), page
 * 1 picks one of four cells of that type (selection[1]), and page 2 shows the pet record with item
 * and action buttons. handleEvent stores sprites by id into fields as they are registered.
 * refreshButtons then derives visibility, images and the selected grid cell from currentPage,
 * selection and itemIndex. Keys arrive through update and touches through onPointerPressed; both
 * change pages or selections and end in refreshButtons, whose needsRefresh flag makes tickSprites
 * build the chosen cell. loadStep builds the eight grid cells gradually while loading, and
 * saveData carries the pet's bytes between visits to page 2.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Screen: pet room, with three selection pages
 */
public final class PetRoomScreen extends Screen2 {

    /**
     * Passes 114 to the base screen, takes the title from string 19 and starts on firstPage, the
     * lowest page prevPage will step back to.
     */
    public PetRoomScreen () {
        super (114);
        title = GameApp.getString (19);
        currentPage = firstPage;
    }

    /**
     * Writes into the current page's selection entry; only the page 1 category buttons call it, so
     * in practice it sets the cell index selection[1].
     */
    private void selectSlot(int index) {
        selection[currentPage] = index;
        refreshButtons();
    }

    /**
     * Steps the selection forward on the current page: page 0 toggles the type between 0 and 1,
     * page 1 cycles the cell through 0 to 3 while skipping cells of the current type that have no
     * frame.
     */
    private void moveNext() {
        int type = selection[0];
        int idx = selection[currentPage];
        int guard = 0;
        switch (currentPage) {
            case 0:
                idx++;
                if (idx >= 2) idx = 0;
                // If the new type has no frame for the chosen cell (-1 in its row 2 + cell), the
                // cell falls back to 0 rather than pointing at an empty entry.
                if (GameCallback.animTable[idx][2 + selection[1]][0] == -1)
                    selection[1] = 0;
                break;
            case 1:
                // The guard limits the search to four tries; e.g. from cell 1 with cells 2 and 3
                // empty, tries go 2, 3, then 0, which has a frame, so 0 is kept. If every cell is
                // empty, four tries lead back to the starting cell.
                do {
                    guard++;
                    idx++;
                    if (idx >= 4) idx = 0;
                } while (GameCallback.animTable[type][2 + idx][0] == -1 && guard < 4);
                break;
        }
        // On page 2 neither case runs, so idx is written back unchanged and only the refresh
        // happens.
        selection[currentPage] = idx;
        refreshButtons();
    }

    /**
     * Mirror of moveNext: the type wraps from 0 to 1 and the cell wraps from 0 to 3, with the same
     * empty-cell reset and four-try guard.
     */
    private void movePrev() {
        int type = selection[0];
        int idx = selection[currentPage];
        int guard = 0;
        switch (currentPage) {
            case 0:
                idx--;
                if (idx < 0) idx = 1;
                if (GameCallback.animTable[idx][2 + selection[1]][0] == -1)
                    selection[1] = 0;
                break;
            case 1:
                do {
                    guard++;
                    idx--;
                    if (idx < 0) idx = 3;
                } while (GameCallback.animTable[type][2 + idx][0] == -1 && guard < 4);
                break;
        }
        selection[currentPage] = idx;
        refreshButtons();
    }

    /**
     * Page 2 is the last page; there the call does nothing.
     */
    private void nextPage() {
        if (currentPage < 2) {
            currentPage++;
            refreshButtons();
        }
    }

    /**
     * Does nothing on firstPage, the lowest page.
     */
    private void prevPage() {
        if (currentPage > firstPage) {
            // Copy the pet's saved bytes into saveData before the page changes. On page 1,
            // refreshButtons sets petRecord.data to null, and showPet reloads the pet from
            // saveData when page 2 is shown again.
            if (currentPage == 2 && petRecord.data != null)
                saveData = GameApp.copyString (petRecord.data);
            currentPage--;
            refreshButtons();
        }
    }

    /**
     * Every page or selection change ends here; it recomputes what is shown and marks a cell build
     * as pending.
     */
    private void refreshButtons () {
        int animId = -1;
        // frameId holds the image last set, so setImage runs only when the page's entry in idListC
        // differs from it.
        if (petView != null && petView.frameId != GameCallback.idListC [currentPage]) {
            petView.setImage (GameCallback.idListC[currentPage]);
            petView.frameId = GameCallback.idListC[currentPage];
        }
        if (itemPicture != null && itemPicture.frameId != GameCallback.idListB[itemIndex]) {
            itemPicture.setImage (GameCallback.idListB[itemIndex]);
            itemPicture.frameId = GameCallback.idListB[itemIndex];
        }
        // The four action buttons show only on page 2, and each hit overlay is hidden again, so a
        // highlight set by onPointerPressed lasts only until the next refresh.
        if (feedButton != null) {
            feedButton.visible = (currentPage == 2);
            feedButtonHit.visible = false;
        }
        if (playButton != null) {
            playButton.visible = (currentPage == 2);
            playButtonHit.visible = false;
        }
        if (prevLetterButton != null) {
            prevLetterButton.visible = (currentPage == 2);
            sleepButtonHit.visible = false;
        }
        if (cleanButton != null) {
            cleanButton.visible = (currentPage == 2);
            cleanButtonHit.visible = false;
        }
        // Page 0 reads the status image from row 0 of the type's table, page 1 from the chosen
        // cell's row 2 + cell; on page 2 animId stays -1 and the status bar keeps its image.
        switch (currentPage) {
            case 0: animId = GameCallback.animTable [ selection[0]][0][1]; break;
            case 1: animId = GameCallback.animTable [ selection[0]][2 + selection[1]][1]; break;
        }
        if (animId != -1 && petRecord != null) statusBar.setImage (animId);
        if (previewItem != null) {
            // The slot index is the page offset from firstPage; e.g. with firstPage 1 and
            // currentPage 2 the preview moves to itemSlots[1]. A slot that was never stored hides
            // the preview.
            int id = currentPage - firstPage;
            if (itemSlots[id] != null) {
                previewItem.setPosition (itemSlots[id].anchorX, itemSlots[id].anchorY);
                previewItem.visible = true;
            } else previewItem.visible = false;
        }
        // Only the cell matching both selection[0] and selection[1] is visible; cells not yet
        // built are null and skipped.
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 4; j++)
                if (gridCells[i][j] != null)
                    gridCells[i][j].visible = (i == selection[0] && j == selection[1]);
        if (itemPicture != null) itemPicture.visible = (currentPage == 2);
        if (statusBar != null) statusBar.visible = (currentPage == 0);
        if (homeButton != null) homeButton.visible = (currentPage == 1);
        if (kitchenButton != null) kitchenButton.visible = (currentPage == 1);
        if (gameButton != null) gameButton.visible = (currentPage == 1);
        if (wardrobeButton != null) wardrobeButton.visible = (currentPage == 1);
        // On page 1 only the tab matching the selected cell is shown.
        if (tab0Button != null) tab0Button.visible = (currentPage == 1 && selection[1] == 0);
        if (tab1Button != null) tab1Button.visible = (currentPage == 1 && selection[1] == 1);
        if (tab2Button != null) tab2Button.visible = (currentPage == 1 && selection[1] == 2);
        if (tab3Button != null) tab3Button.visible = (currentPage == 1 && selection[1] == 3);
        // Arrows 0 and 2 step the selection on page 0, arrow 1 goes back above firstPage and arrow
        // 3 goes forward below page 2.
        if (navButtons[0] != null) navButtons[0].visible = (currentPage == 0);
        if (navButtons[2] != null) navButtons[2].visible = (currentPage == 0);
        if (navButtons[1] != null) navButtons[1].visible = (currentPage > firstPage);
        if (navButtons[3] != null) navButtons[3].visible = (currentPage < 2);
        // Page 2 enables and reloads the pet record; any other page disables it and hides the
        // meter and hint.
        if (currentPage == 2) showPet (true);
        else showPet (false);
        if (currentPage == 1) petRecord.data = null;
        // Tells the next tickSprites to create the selected cell.
        needsRefresh = 1;
    }

    /**
     * Builds a grid cell lazily, once per type and cell. Nothing is created when the frame or
     * animation id in animTable is negative, so such cells stay null and refreshButtons skips them.
     */
    private final void createCell (int typeIdx, int cellIdx) {
        Button cell = null;
        if (gridCells[typeIdx][cellIdx] == null) {
            // Row 2 + cell gives the cell's frame and row 1 the type's animation id; e.g. type 1,
            // cell 3 reads animTable[1][5][0] and animTable[1][1][0].
            int frame = GameCallback.animTable [typeIdx][ 2 + cellIdx][0];
            int animId = GameCallback.animTable[typeIdx][1][0];
            if (frame < 0 || animId < 0) return;
            cell = new Button();
            cell.frameOffset = 0;
            cell.frameIndex = frame;
            cell.setAnimation (animId);
            addSprite (cell);
            // The cell is placed at centerX and half its own height below centerY; height >> 1
            // halves it, e.g. 40 gives 20.
            cell.setPosition (centerX, centerY + ( cell.height >> 1 ));
            gridCells[typeIdx][cellIdx] = cell;
        }
    }

    /**
     * With true, petRecord is enabled, configured with its limits and item capacity, then loaded;
     * with false, its flags are cleared and the meter and hint are hidden.
     */
    private final void showPet (boolean show) {
        if (show) {
            if (petRecord != null) {
                petRecord.enabled = true;
                petRecord.color = 16777215;
                petRecord.dirty = true;
                petRecord.busy = true;
                petRecord.locked = true;
                petRecord.index = 0;
                petRecord.limitHigh = 19852;
                petRecord.limitLow = 19852;
                petRecord.maxItems = 10;
                // The pet is reloaded from saveData each time page 2 is shown. If it has items,
                // the item at getCount() is then selected.
                petRecord.setData (saveData, true);
                if (petRecord.getCount() > 0)
                    petRecord.setCount (petRecord.getCount());
            }
        } else {
            if (petRecord != null) {
                petRecord.enabled = false;
                petRecord.dirty = false;
                petRecord.busy = false;
                petRecord.locked = false;
            }
            if (toolMeter != null) toolMeter.visible = false;
            if (hintSprite != null) hintSprite.visible = false;
        }
    }

    /**
     * Registers a component as a member sprite of this screen.
     */
    public final boolean handleEvent (Sprite comp) {
        if (comp != null) {
            // Components 10002, 10004 and 10005 are also published to GameScreen's static fields,
            // independently of the switch below.
            if (comp.id == 10002) GameScreen.itemA = comp;
            if (comp.id == 10004) GameScreen.itemC = comp;
            if (comp.id == 10005) GameScreen.itemB = comp;
            switch (comp.id) {
                case 100:
                    // The midpoint of component 100's box becomes the anchor for new grid cells;
                    // >> 1 halves the sum, e.g. left 20 and right 100 give 60.
                    centerX = (comp.left + comp.right) >> 1;
                    centerY = (comp.top + comp.bottom) >> 1;
                    ShapeWidget bgMask = (ShapeWidget) comp;
                    bgMask.style = 5;
                    bgMask.setFrame (bgMask.frameCount - 1);
                    break;
                case 101:
                    // Bounds are kept in left, top, right, bottom order.
                    savedBounds[0] = comp.left;
                    savedBounds[1] = comp.top;
                    savedBounds[2] = comp.right;
                    savedBounds[3] = comp.bottom;
                    ShapeWidget boundsShape = (ShapeWidget) comp;
                    boundsShape.style = 5;
                    break;
                case 102: {
                    ShapeWidget shape = (ShapeWidget) comp;
                    shape.style = 5;
                    break;
                }
                case 103: {
                    ShapeWidget shape = (ShapeWidget) comp;
                    shape.style = 5;
                    break;
                }
                case 200:
                    HudPanel backdrop = (HudPanel) comp;
                    backdrop.setImage (19);
                    break;
                case 201:
                    petView = (HudPanel) comp;
                    break;
                case 202:
                    petRecord = (HudPanel) comp;
                    break;
                case 203:
                    itemPicture = (HudPanel) comp;
                    break;
                case 300:
                case 301:
                case 302:
                case 303:
                    // Ids 300 to 303 map directly to navButtons 0 to 3.
                    navButtons[comp.id - 300] = (Button) comp;
                    break;
                case 304:
                    previewItem = (Button) comp;
                    break;
                case 334:
                    homeButton = (Button) comp;
                    break;
                case 335:
                    kitchenButton = (Button) comp;
                    break;
                case 336:
                    gameButton = (Button) comp;
                    break;
                case 337:
                    wardrobeButton = (Button) comp;
                    break;
                case 338:
                    feedButton = (Button) comp;
                    break;
                case 339:
                    playButton = (Button) comp;
                    break;
                case 340:
                    prevLetterButton = (Button) comp;
                    break;
                case 341:
                    cleanButton = (Button) comp;
                    break;
                case 3001:
                    toolMeter = (HudPanel) comp;
                    toolMeter.visible = false;
                    break;
                case 3002:
                    hintSprite = (ShapeWidget) comp;
                    hintSprite.style = 2;
                    hintSprite.visible = false;
                    break;
                case 10202:
                    statusBar = (HudPanel) comp;
                    break;
                case 10300:
                case 10301:
                case 10302:
                case 10303:
                    // Ids 10300 to 10303 become actionButtons 0 to 3 and start hidden; pages 0
                    // input shows 0 or 2.
                    int arc = comp.id - 10300;
                    actionButtons[arc] = (Button) comp;
                    actionButtons[arc].visible = false;
                    break;
                case 10334:
                    tab0Button = (Button) comp;
                    break;
                case 10335:
                    tab1Button = (Button) comp;
                    break;
                case 10336:
                    tab2Button = (Button) comp;
                    break;
                case 10337:
                    tab3Button = (Button) comp;
                    break;
                case 10338:
                    feedButtonHit = (Button) comp;
                    feedButtonHit.visible = false;
                    break;
                case 10339:
                    playButtonHit = (Button) comp;
                    playButtonHit.visible = false;
                    break;
                case 10340:
                    sleepButtonHit = (Button) comp;
                    sleepButtonHit.visible = false;
                    break;
                case 10341:
                    cleanButtonHit = (Button) comp;
                    cleanButtonHit.visible = false;
                    break;
                default:
                    // Ids 320 to 329 are hidden and locked on registration.
                    if (320 <= comp.id && comp.id < 330) {
                        comp.visible = false;
                        comp.locked = true;
                    }
                    if (310 <= comp.id && comp.id < 320) {
                        int idx = comp.id - 310;
                        // Only 3 - firstPage slots exist, one per reachable page; e.g. with
                        // firstPage 1, ids 310 and 311 are stored and 312 is hidden, locked and
                        // dropped. This break leaves the whole switch.
                        if (idx >= 3 - firstPage) {
                            comp.visible = false;
                            comp.locked = true;
                            break;
                        }
                        itemSlots [idx] = (Button) comp;
                    }
                    // Ids from 30320 follow the same cutoff but are not stored.
                    if (30320 <= comp.id && comp.id < 30330) {
                        int id = comp.id - 30320;
                        if (id >= 3 - firstPage) {
                            comp.visible = false;
                            comp.locked = true;
                        }
                    }
                    break;
            }
            // Label ids have no case of their own, so they pass through default unchanged and are
            // stored here after the switch.
            if (comp.id == 20000 ) titleLabel = (Button) comp;
            if (comp.id == 20010) nameLabel = (Button) comp;
            if (comp.id == 20012) ageLabel = (Button) comp;
            if (comp.id == 20011) moodLabel = (Button) comp;
            if (comp.id == 20013) energyLabel = (Button) comp;
            if (comp.id == 20014) hungerLabel = (Button) comp;
            if (comp.id == 20016) hygieneLabel = (Button) comp;
        }
        // Every component, matched or not, is passed on to the base class, whose result is
        // returned.
        return super.handleEvent (comp);
    }

    public final void tickSprites (int ms) {
        // The labels are hidden at the start of each frame, while onUncovered shows them.
        unhighlightButtons();
        // The pending cell is built before super.tickSprites runs, so it is part of this frame's
        // sprite pass.
        if (needsRefresh != 0 && needsRefresh == 1)
            {
            createCell (selection[0], selection[1]);
            needsRefresh = 0;
        }
        super.tickSprites (ms);
    }

    /**
     * Executed by the framework when this screen is activated.
     */
    public final void onUncovered () {
        super.onUncovered ();
        highlightButtons();
    }

    public final boolean isBlocking() {
        // Each query hides the page 0 press markers shown by update or onPointerPressed, and the
        // screen always reports itself as not blocking.
        actionButtons[0].visible = false;
        actionButtons[2].visible = false;
        return false;
    }

    public final void update() {
        PetsApp app = (PetsApp)GameApp.instance;
        int keyMask = app.pressedKeys;
        boolean skipKeys = false;
        // Keys are ignored while a refresh is pending, and tickSprites clears the flag after
        // building the selected cell. refreshButtons sets the flag again on every call, including
        // the one from load.
        if (needsRefresh != 0) return;
        // On page 2 the keys go to the pet record first.
        if (currentPage == 2 && petRecord != null) {
            if ((keyMask & 0x60000) != 0) {
                // If the pet holds items, a key in the 0x60000 mask is left to the pet and does
                // not change the page.
                if (petRecord.getCount() > 0) skipKeys = true;
            }
            // A key in 0x40000 is passed on as 131072 (0x20000) alone; any other mask goes through
            // unchanged.
            if ((keyMask & 0x40000) != 0) petRecord.applyKeys (131072);
            else petRecord.applyKeys (keyMask);
            // The record and meter are handed to the app's applyPet after each key pass.
            if (toolMeter != null) app.applyPet (petRecord, toolMeter);
            // Clearing the low ten bits (0x3ff) keeps keys the pet received from also moving pages
            // or selections below.
            keyMask &= ~0x3ff;
        }
        if (!skipKeys) {
            if ((keyMask & 0x60000) != 0) {
                // Back on the first page leaves the screen. Returning here also skips
                // super.update.
                if (currentPage <= firstPage) {
                    app.clearScenes();
                    app.pendingAction = 1;
                    return;
                }
                prevPage();
            }
        }
        // The chain takes only the first matching mask per update, so a key in 0x90020 wins over
        // stepping back, forward or moving the selection.
        if ((keyMask & 0x90020) != 0) {
            if (currentPage == 2) {
                byte[] savedBuf = null;
                if (currentPage == 2) savedBuf = petRecord.data;
                else savedBuf = saveData;
                // Page 2 needs saved bytes of non-zero length; the two selections and a copy of
                // the bytes go to the app before it opens the pet, switches screens and this
                // update ends.
                if (savedBuf != null && GameApp.stringLength (savedBuf) > 0) {
                    for (int i = 0; i < 2; i++ ) {
                        app.savedSelection[i] = selection[i];
                    }
                    app.savedCopy = GameApp.copyString (savedBuf);
                    app.openSavedPet();
                    app.showScreen (PetsApp.GAME, 61);
                    return;
                } else {
                    // Without data, an alert scene with target 13, -1 is pushed instead and the
                    // update ends.
                    Camera alerta = new Camera (161, 161, null);
                    alerta.setTarget (13, -1);
                    alerta.targetX = 13;
                    alerta.targetY = -1;
                    app.pushScene (alerta);
                    return;
                }
            }
            nextPage();
        } else if ((keyMask & 0x1004) != 0) {
            prevPage();
        } else if ((keyMask & 0x2100) != 0) {
            nextPage();
        } else if (currentPage != 2) {
            if ((keyMask & 0x4010) != 0) {
                if (currentPage == 0) actionButtons[0].visible = true;
                movePrev();
            } else if ((keyMask & 0x8040) != 0) {
                if (currentPage == 0) actionButtons[2].visible = true;
                moveNext();
            }
        }
        // super.update runs only when no early return fired.
        super.update();
    }

    public final int load () {
        // Sets all page-dependent visibility before the base load runs.
        refreshButtons();
        return super.load();
    }

    public final int loadStep (int timeval) {
        int elapsed = timeval;
        switch (timeval) {
            case 0:
                // Phase 0 repeats the base loading on feedCount until it reaches 100, then returns
                // 9 to start the cell phase.
                feedCount = super.loadStep (feedCount);
                if (feedCount >= 100) elapsed = 9;
                break;
            default:
                // Each later step advances by 10, capped at 100, and builds the cells whose index
                // lies between the old and new values mapped onto 0 to 7.
                elapsed += 10;
                if (elapsed > 100) elapsed = 100;
                int idx1 = ((timeval - 9) * 7) / 90;
                int idx2 = ((elapsed -9) * 7) / 90;
                // Worked steps: 19 to 29 builds cell 0, 49 to 59 builds none, 89 to 99 builds cell
                // 6; at 99, idx1 is 7 so idx2 is forced to 8 and cell 7 is built.
                if (idx1+1 >= 8) idx2 = 8;
                for (int l = idx1; l < idx2; l++ ) {
                    // Index l maps to type l / 4 and cell l % 4, so 0 to 3 belong to type 0 and 4
                    // to 7 to type 1.
                    createCell (l / 4, l % 4 );
                }
                break;
        }
        // Once 100 is reached every call returns 100 and only retries cell 7, which createCell
        // skips when it is already built.
        return elapsed;
    }

    // paint overlay
    public final void paintOverlay (Graphics g, int progress) {
        ((PetsApp)GameApp.instance).paintApp (g, progress);
        // The app paints first, so the base overlay is drawn above it.
        super.paintOverlay (g, progress);
    }

    // paint
    public final void paint (Graphics g) {
        // The meter is forced hidden when there is no record or its count is 0, and the hint
        // copies the meter's visibility just before drawing.
        if (toolMeter != null) {
            if (petRecord == null || petRecord.count == 0)
                toolMeter.visible = false;
            if (hintSprite != null)
                hintSprite.visible = toolMeter.visible;
        }
        super.paint (g);
    }

    /**
     * Tests the touch against slots, arrows and buttons in a fixed order; each matching test after
     * the slot check returns at once, so the first hit decides.
     */
    public final void onPointerPressed (int px, int py) {
        // pointer position in fixed point
        int x = px << 12;
        // E.g. px 10 becomes 40960; sprite bounds are compared in these shifted units.
        int y = py << 12;
        int i = 0;
        PetsApp app = (PetsApp)GameApp.instance;
        Sprite hit;
        // The loop ends with i equal to 3 when no item slot was hit; a hit jumps straight to that
        // page, slot i being page firstPage + i. Slots of pages past the last have none.
        for (i = 0; i <= 2; i++ ) {
            hit  = itemSlots[i];
            if (hit != null && x > hit.left && y > hit.top && x < hit.right && y < hit.bottom) break;
        }
        if (i != 3) {
            // Leaving page 2 this way saves the pet bytes first, as prevPage does.
            if (currentPage == 2 && petRecord.data != null)
                saveData = GameApp.copyString (petRecord.data);
            currentPage = firstPage + i;
            refreshButtons();
        }
        hit  = navButtons[3];
        // Arrow hit boxes are widened by one width and height on each side; e.g. left 100, right
        // 120, width 20 accepts x from 80 to 140, exclusive. Page 2 has no forward step.
        if (currentPage != 2 && x > hit.left - hit.width && y > hit.top - hit.height && x < hit.right + hit.width && y < hit.bottom + hit.height) {
            currentPage++;
            refreshButtons();
            return;
        }
        if (currentPage > 0) hit  = navButtons[1];
        // A hit steps back through prevPage, which also saves the pet bytes when leaving page 2.
        if (x > hit.left - hit.width && y > hit.top - hit.height && x < hit.right + hit.width && y < hit.bottom + hit.height) {
            prevPage();
            return;
        }
        hit  = feedButton;
        // The page 2 buttons are widened only vertically, by one height above and below.
        if (currentPage == 2 && x > hit.left && y > hit.top - hit.height && x < hit.right && y < hit.bottom + hit.height) {
            if (currentPage == 2 && petRecord != null) {
                if (feedButtonHit != null)
                    feedButtonHit.visible = true;
                // Feed passes 131072 and play passes 2 to applyAction, each with the current
                // itemIndex.
                petRecord.applyAction (131072, itemIndex);
                if (toolMeter != null) app.applyPet (petRecord, toolMeter);
            }
            return;
        }
        hit  = playButton;
        if (currentPage == 2 && x > hit.left && y > hit.top - hit.height && x < hit.right && y < hit.bottom + hit.height) {
            if (currentPage == 2 && petRecord != null) {
                if (playButtonHit != null)
                    playButtonHit.visible = true;
                petRecord.applyAction (2, itemIndex);
                if (toolMeter != null) app.applyPet (petRecord, toolMeter);
            }
            return;
        }
        hit  = prevLetterButton;
        if (currentPage == 2 && x > hit.left && y > hit.top - hit.height && x < hit.right && y < hit.bottom + hit.height) {
            if (sleepButtonHit != null) sleepButtonHit.visible = true;
            // prevLetterButton steps itemIndex down and cleanButton steps it up, which keeps it in 0
            // to 35 for the 36 entries of idListB.
            if (itemIndex > 0) {
                itemIndex--;
                itemPicture.setImage (GameCallback.idListB[itemIndex]);
                itemPicture.frameId = GameCallback.idListB[itemIndex];
            }
            return;
        }
        hit  = cleanButton;
        if (currentPage == 2 && x > hit.left && y > hit.top - hit.height && x < hit.right && y < hit.bottom + hit.height) {
            if (cleanButtonHit != null) cleanButtonHit.visible = true;
            if (itemIndex < 35) {
                itemIndex++;
                itemPicture.setImage (GameCallback.idListB[itemIndex]);
                itemPicture.frameId = GameCallback.idListB[itemIndex];
            }
            return;
        }
        // Pages 0 and 2 test the left and right arrows; on page 2 moveNext and movePrev leave the
        // selection unchanged.
        if (currentPage != 1) {
            hit  = navButtons[0];
            if (x > hit.left - hit.width && y > hit.top - hit.height && x < hit.right + hit.width && y < hit.bottom + hit.height) {
                if (currentPage == 0) actionButtons[0].visible = true;
                movePrev();
                return;
            }
            hit  = navButtons[2];
            if (x > hit.left - hit.width && y > hit.top - hit.height && x < hit.right + hit.width && y < hit.bottom + hit.height) {
                if (currentPage == 0) actionButtons[2].visible = true;
                moveNext();
                return;
            }
        }
        // The four category buttons, shown on page 1 only, pick cells 0 to 3 through selectSlot.
        hit  = homeButton;
        if (currentPage == 1 && x > hit.left && y > hit.top - hit.height && x < hit.right && y < hit.bottom + hit.height) {
            selectSlot(0);
            return;
        }
        hit  = kitchenButton;
        if (currentPage == 1 && x > hit.left && y > hit.top - hit.height && x < hit.right && y < hit.bottom + hit.height) {
            selectSlot(1);
            return;
        }
        hit  = gameButton;
        if (currentPage == 1 && x > hit.left && y > hit.top - hit.height && x < hit.right && y < hit.bottom + hit.height) {
            selectSlot(2);
            return;
        }
        hit  = wardrobeButton;
        if (currentPage == 1 && x > hit.left && y > hit.top - hit.height && x < hit.right && y < hit.bottom + hit.height) {
            selectSlot(3);
            return;
        }
    }

    /**
     * Clears button highlight.
     */
    public final void onHide () {
        if (playButtonHit != null) playButtonHit.visible = false;
        if (feedButtonHit != null) feedButtonHit.visible = false;
        if (sleepButtonHit != null) sleepButtonHit.visible = false;
        if (cleanButtonHit != null) cleanButtonHit.visible = false;
        // The four actionButtons are hidden along with the hit overlays.
        for (int i = 0; i < 4; i++ ) {
            if (actionButtons[i] != null) actionButtons[i].visible = false;
        }
    }

    /**
     * Shows the seven labels registered from ids 20000 to 20016; labels not registered are
     * skipped.
     */
    private void highlightButtons () {
        if (titleLabel != null) titleLabel.visible = true;
        if (nameLabel != null) nameLabel.visible = true;
        if (ageLabel != null) ageLabel.visible = true;
        if (moodLabel != null) moodLabel.visible = true;
        if (hungerLabel != null) hungerLabel.visible = true;
        if (energyLabel != null) energyLabel.visible = true;
        if (hygieneLabel != null) hygieneLabel.visible = true;
    }

    /**
     * Hides the same seven labels that highlightButtons shows.
     */
    private void unhighlightButtons () {
        if (titleLabel != null) titleLabel.visible = false;
        if (nameLabel != null) nameLabel.visible = false;
        if (ageLabel != null) ageLabel.visible = false;
        if (moodLabel != null) moodLabel.visible = false;
        if (hungerLabel != null) hungerLabel.visible = false;
        if (energyLabel != null) energyLabel.visible = false;
        if (hygieneLabel != null) hygieneLabel.visible = false;
    }

    // Static fields
    public static int itemIndex;

    static {
        // Unused table of the codes for A-Z and 0-9
        byte[] charset = { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57 };
        // Being static, itemIndex starts at 0 once per class load and keeps its value across new
        // instances of this screen.
        itemIndex = 0;
    }

    // Instance fields
    public Button feedButton;
    public Button playButton;
    public Button prevLetterButton;
    public Button cleanButton;
    public Button feedButtonHit;
    public Button playButtonHit;
    public Button sleepButtonHit;
    public Button cleanButtonHit;
    public Button homeButton;
    public Button kitchenButton;
    public Button gameButton;
    public Button wardrobeButton;
    public Button tab0Button;
    public Button tab1Button;
    public Button tab2Button;
    public Button tab3Button;

    /**
     * Filled from ids 300 to 303.
     */
    public Button [] navButtons = new Button [4];
    /**
     * Filled from ids 10300 to 10303.
     */
    public Button [] actionButtons = new Button [4];
    /**
     * Indexed as [type][cell]; entries stay null until createCell builds them.
     */
    private Button [][] gridCells  = new Button [2][4];
    private Button previewItem;
    /**
     * Indexed by page minus firstPage.
     */
    public Button[] itemSlots = new Button[3];
    private HudPanel petView;
    private HudPanel petRecord;
    private HudPanel statusBar;
    private int centerX;
    private int centerY;
    private int savedBounds[] = new int[4];
    /**
     * Lowest page; stepping back below it is blocked, and pressing back there leaves the screen.
     */
    public int firstPage;
    public int currentPage;
    /**
     * Set to 1 by refreshButtons and cleared by tickSprites after building the cell; update
     * ignores keys while it is set.
     */
    private int needsRefresh;
    /**
     * Entry 0 holds the type (0 or 1) and entry 1 the cell (0 to 3).
     */
    private int selection[] = new int [3];
    /**
     * Copy of the pet's bytes, written when page 2 is left and read by showPet when it opens
     * again.
     */
    private byte[] saveData;
    private HudPanel toolMeter;
    private HudPanel itemPicture;
    private ShapeWidget hintSprite;
    /**
     * Progress value fed to the base loadStep during phase 0.
     */
    private int feedCount;
    public Button titleLabel;
    public Button nameLabel;
    public Button ageLabel;
    public Button moodLabel;
    public Button energyLabel;
    public Button hungerLabel;
    public Button hygieneLabel;
};
