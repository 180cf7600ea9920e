/*
 * Runs a two-stage shop screen: the first stage lists categories from GameCallback.categoryTable,
 * and the second lists the chosen category's items from GameCallback.itemTable. As the screen
 * loads, handleEvent keeps the widgets it receives by sprite id and records pointer boxes in
 * static vectors. buildSlots fills slotTable and redraws the slot widgets. update and
 * onPointerPressed both run a state machine: browsing, then an optional quantity picker, then a
 * yes/no confirm, with a message box that can cover any of these. A confirmed purchase calls
 * buyItem once per unit and then rebuilds the list, so bought one-time items drop out of it.
 */
import java.util.Vector;

public final class PetSelectScreen extends Screen {
  /**
   * Sizes the per-slot widget arrays and matches the six-id ranges handled in handleEvent;
   * slotCount is how many of these slots the screen actually supplied.
   */
  private static final int SLOT_COUNT = 6;
  /**
   * Capacity of slotTable. addSlot drops entries past it, and the item stage scans only this many
   * rows of itemTable.
   */
  private static final int MAX_ENTRIES = 23;
  /**
   * Stage values index selectedIndex, scrollOffset and categoryIds, so each stage keeps its own
   * cursor and going back restores it.
   */
  private static final int STAGE_TYPE = 0;
  private static final int STAGE_ITEM = 1;
  private static final int STAGE_COUNT = 2;

  /**
   * Indexed by visible slot and filled from handleEvent; an entry stays null when no sprite with
   * that id arrives, which is why every use checks for null.
   */
  private Button[] actionButtons = new Button[SLOT_COUNT];
  private ShapeWidget[] countLabels = new ShapeWidget[SLOT_COUNT];
  private HudPanel[] levelFields = new HudPanel[SLOT_COUNT];
  private HudPanel[] detailFields = new HudPanel[SLOT_COUNT];

  private Sprite leftArrow;
  private Sprite rightArrow;
  /**
   * These four sprites are press hints: input makes them visible, and onHide hides them again.
   */
  public Sprite prevButton;
  public Sprite nextButton;
  public Sprite plusButton;
  public Sprite minusButton;

  private Sprite hintPanel;
  private HudPanel descriptionField;
  private HudPanel titleField;

  private Sprite overlay;
  private HudPanel messageField;
  private HudPanel selectField;

  private Sprite priceFrame;
  private Sprite upArrow;
  private Sprite downArrow;
  private Sprite extraPanel;
  private HudPanel costField;
  private ShapeWidget iconLabel;
  private HudPanel totalField;
  private HudPanel subtotalField;
  private HudPanel balanceField;
  private Sprite barPanel;
  private Sprite altPanel;

  private Sprite confirmPanel;
  private HudPanel confirmField;
  private HudPanel cancelField;

  /**
   * One more than the highest slot index seen across the four slot id ranges; it is the width of
   * the visible window.
   */
  private int slotCount;
  // columns: name text id, icon frame, item index
  private int[][] slotTable = new int[MAX_ENTRIES][3];
  /**
   * Number of slotTable rows filled by the last buildSlots.
   */
  private int entryCount;
  /**
   * Position inside the visible window, not in the list: the entry is selectedIndex +
   * scrollOffset, so offset 2 with selection 3 means entry 5.
   */
  private int[] selectedIndex = new int[STAGE_COUNT];
  private int[] scrollOffset = new int[STAGE_COUNT];
  /**
   * Only the STAGE_ITEM element is written, by tryPurchase, and buildSlots matches it against
   * column 1 of itemTable.
   */
  private int[] categoryIds = new int[STAGE_COUNT];
  private int stage;
  /**
   * 0 browsing, 1 message, 2 quantity picker, 3 confirm; set only through the three set*Visible
   * helpers and the default case of update.
   */
  private int state;
  /**
   * itemTable row being bought, held from tryPurchase until the confirm step spends it.
   */
  private int pendingIndex;
  private int unitPrice;
  /**
   * Upper bound for unitCount in the quantity picker; 1 for one-time items.
   */
  private int maxUnits;
  private int unitCount;
  /**
   * Balance captured when the quantity picker opens; totalCost and change are computed against it.
   */
  private int money;
  private int totalCost;
  private int change;
  private boolean yesSelected;
  /**
   * Holds the result of the last app.unlock call. Once true, buildSlots hides items that carry an
   * unlock id, and no further unlock is attempted.
   */
  private boolean purchased;

  /**
   * Parallel vectors: index i across X, Y, Width, Height and Kind describes one box in pixels.
   * hit* serve state 0, inc* state 2, ctrl* state 3 and slide* state 1. Kind 0 is a slot label, 1
   * previous or up, 2 next or down, 3 yes or dismiss, 4 no.
   */
  public static Vector hitX = new Vector();
  public static Vector hitY = new Vector();
  public static Vector hitWidth = new Vector();
  public static Vector hitHeight = new Vector();
  public static Vector hitKind = new Vector();
  public static Vector incX = new Vector();
  public static Vector incY = new Vector();
  public static Vector incWidth = new Vector();
  public static Vector incHeight = new Vector();
  public static Vector incKind = new Vector();
  public static Vector ctrlX = new Vector();
  public static Vector ctrlY = new Vector();
  public static Vector ctrlWidth = new Vector();
  public static Vector ctrlHeight = new Vector();
  public static Vector ctrlKind = new Vector();
  public static Vector slideX = new Vector();
  public static Vector slideY = new Vector();
  public static Vector slideWidth = new Vector();
  public static Vector slideHeight = new Vector();
  public static Vector slideKind = new Vector();

  public PetSelectScreen(int objectsId) {
    super(objectsId);
    // Registers command 1, which handleAction answers.
    addAction(1, GameCallback.ITEM_ONE);
    // The hit-box vectors are static and handleEvent only appends to them, so they are emptied
    // here. Without this, boxes from an earlier instance of this screen would stay live beside the
    // new ones.
    hitX.setSize(0);
    hitY.setSize(0);
    hitWidth.setSize(0);
    hitHeight.setSize(0);
    hitKind.setSize(0);
    incX.setSize(0);
    incY.setSize(0);
    incWidth.setSize(0);
    incHeight.setSize(0);
    incKind.setSize(0);
    ctrlX.setSize(0);
    ctrlY.setSize(0);
    ctrlWidth.setSize(0);
    ctrlHeight.setSize(0);
    ctrlKind.setSize(0);
    slideX.setSize(0);
    slideY.setSize(0);
    slideWidth.setSize(0);
    slideHeight.setSize(0);
    slideKind.setSize(0);
  }

  /**
   * Entries beyond MAX_ENTRIES are silently dropped, so a long category shows only its first 23
   * matches.
   */
  private final void addSlot(int iconFrame, int nameResId, int itemIndex) {
    if (entryCount >= MAX_ENTRIES) {
      return;
    }
    slotTable[entryCount][0] = nameResId;
    slotTable[entryCount][1] = iconFrame;
    slotTable[entryCount][2] = itemIndex;
    entryCount++;
  }

  /**
   * Rebuilds slotTable for the current stage, toggles the hint, description and title widgets, and
   * redraws the slots. It then pulls the cursor back inside the list and refreshes the selected
   * sprite, meters and arrows.
   */
  private final void buildSlots() {
    PetsApp app = (PetsApp) GameApp.instance;
    entryCount = 0;
    if (stage == STAGE_TYPE) {
      for (int i = 0; i < 4; i++) {
        // Reads at most four category rows and stops at the first one whose column 0 is negative.
        if (GameCallback.categoryTable[i][0] < 0) {
          break;
        }
        // Column 1 of the category row fills both the name and the item-index column. tryPurchase
        // copies the item-index column into categoryIds, which the item stage matches against
        // column 1 of itemTable.
        addSlot(GameCallback.categoryTable[i][0], GameCallback.categoryTable[i][1],
          GameCallback.categoryTable[i][1]);
      }
      if (hintPanel != null) {
        hintPanel.visible = false;
      }
      if (descriptionField != null) {
        descriptionField.visible = false;
      }
      if (titleField != null) {
        titleField.visible = false;
      }
    } else {
      // Filters itemTable rows: column 1 must equal the category, and column 2 (the price) must be
      // nonzero. A nonzero column 4 marks a one-time item: it is skipped when app.isOwned reports
      // it, or when its column 7 unlock id is set and either purchased is true or canUnlock
      // refuses.
      for (int i = 0; i < MAX_ENTRIES; i++) {
        if (GameCallback.itemTable[i][1] != categoryIds[stage]) {
          continue;
        }
        if (GameCallback.itemTable[i][2] == 0) {
          continue;
        }
        // -1 makes updateSlotViews hide the slot's action button. Stackable items whose count,
        // looked up by column 5, is positive show frame 8 instead.
        int iconFrame = -1;
        if (GameCallback.itemTable[i][4] != 0) {
          if (app.isOwned(GameCallback.itemTable[i][4])) {
            continue;
          }
          int unlockId = GameCallback.itemTable[i][7];
          if (unlockId != 0 && (purchased || !app.canUnlock(unlockId))) {
            continue;
          }
        } else {
          int count = app.getItemCount(GameCallback.itemTable[i][5]);
          if (count > 0) {
            iconFrame = 8;
          }
        }
        addSlot(iconFrame, GameCallback.itemTable[i][0], i);
      }
      if (hintPanel != null) {
        hintPanel.visible = true;
      }
      if (descriptionField != null) {
        descriptionField.visible = true;
      }
      if (titleField != null) {
        titleField.visible = true;
      }
    }
    updateSlotViews();
    // A purchase may shorten the list: the cursor then moves onto its last entry.
    if (selectedIndex[stage] + scrollOffset[stage] >= entryCount) {
      scrollOffset[stage] = Math.max(0, entryCount - slotCount);
      selectedIndex[stage] = Math.max(0, entryCount - 1 - scrollOffset[stage]);
    }
    selected = null;
    if (itemList != null && selectedIndex[stage] >= 0) {
      // itemList.items is indexed by window position, matching selectedIndex.
      selected = (Sprite) itemList.items[selectedIndex[stage]];
    }
    updateMeters();
    if (leftArrow != null) {
      // Arrows appear only when there is more than one entry to move between.
      leftArrow.visible = entryCount > 1;
    }
    if (rightArrow != null) {
      rightArrow.visible = entryCount > 1;
    }
  }

  /**
   * Window slot i shows entry scrollOffset + i, and every widget past entryCount is hidden. The
   * action button is also hidden when the entry's icon frame is negative.
   */
  private final void updateSlotViews() {
    PetsApp app = (PetsApp) GameApp.instance;
    int balance = app.getMoney();
    for (int i = 0; i < slotCount; i++) {
      if (actionButtons[i] != null) {
        if ((scrollOffset[stage] + i) >= entryCount
          || slotTable[scrollOffset[stage] + i][1] < 0) {
          actionButtons[i].visible = false;
        } else {
          actionButtons[i].setAnim(slotTable[scrollOffset[stage] + i][1], 0, false);
          actionButtons[i].visible = true;
        }
      }
      if (levelFields[i] != null) {
        if ((scrollOffset[stage] + i) >= entryCount) {
          levelFields[i].visible = false;
        } else {
          levelFields[i].setImage(slotTable[scrollOffset[stage] + i][0]);
          levelFields[i].visible = true;
        }
      }
      if (countLabels[i] != null) {
        if ((scrollOffset[stage] + i) >= entryCount) {
          countLabels[i].visible = false;
        } else {
          countLabels[i].visible = true;
        }
      }
      if (detailFields[i] != null) {
        if (stage != STAGE_ITEM || (scrollOffset[stage] + i) >= entryCount) {
          detailFields[i].visible = false;
        } else {
          int itemIndex = slotTable[scrollOffset[stage] + i][2];
          // Price magnitude comes from column 2 of itemTable; the detail text is shown only in the
          // item stage.
          detailFields[i].setNumber(GameApp.abs(GameCallback.itemTable[itemIndex][2]), true);
          // Both inserts go at position 0, so '~' lands in front of the space, giving "~ "
          // followed by the number.
          detailFields[i].insertChar(0, (byte) ' ');
          detailFields[i].insertChar(0, (byte) '~');
          detailFields[i].visible = true;
        }
      }
    }
    if (titleField != null) {
      // The title shows the player's current money with the same "~ " prefix.
      titleField.setNumber(balance, true);
      titleField.insertChar(0, (byte) ' ');
      titleField.insertChar(0, (byte) '~');
    }
  }

  /**
   * In the category stage, steps into the item stage with a fresh cursor, taking the category id
   * from slotTable column 2. In the item stage, it rejects the selection with a message when the
   * item is owned, its price is not positive, or money is short. Otherwise it opens the confirm
   * step for one-time items, or the quantity picker for the rest.
   */
  private final void tryPurchase() {
    PetsApp app = (PetsApp) GameApp.instance;
    int i = selectedIndex[stage] + scrollOffset[stage];
    if (stage == STAGE_TYPE) {
      stage++;
      selectedIndex[stage] = 0;
      scrollOffset[stage] = 0;
      categoryIds[stage] = slotTable[i][2];
      buildSlots();
      return;
    }
    // In the item stage an empty list leaves i >= entryCount, so nothing happens.
    if (itemList != null && i < entryCount) {
      pendingIndex = slotTable[i][2];
      if (GameCallback.itemTable[pendingIndex][4] != 0
        && app.isOwned(GameCallback.itemTable[pendingIndex][4])) {
        showMessageById(93);
        return;
      }
      unitPrice = GameCallback.itemTable[pendingIndex][2];
      if (unitPrice <= 0) {
        showMessageById(186);
        return;
      }
      if (app.getMoney() < unitPrice) {
        showMessageById(94);
        return;
      }
      // One-time items are capped at one unit. Stackable ones allow floor(money / price); for
      // example, 2500 money at price 700 gives 3.
      maxUnits = 1;
      if (GameCallback.itemTable[pendingIndex][4] == 0) {
        maxUnits = app.getMoney() / unitPrice;
      }
      unitCount = 1;
      if (GameCallback.itemTable[pendingIndex][4] != 0) {
        enterConfirm();
      } else {
        beginQuantity();
      }
    }
  }

  /**
   * The overlay is shared by the message, quantity and confirm views, so hiding any of them also
   * hides it.
   */
  private final void setMessageVisible(boolean visible) {
    if (visible) {
      state = 1;
    } else {
      state = 0;
    }
    if (messageField != null) {
      messageField.visible = visible;
    }
    if (selectField != null) {
      selectField.visible = visible;
    }
    if (overlay != null) {
      overlay.visible = visible;
    }
  }

  /**
   * Null text is ignored and the state stays unchanged.
   */
  private final void showMessage(byte[] text) {
    if (text != null) {
      setMessageVisible(true);
      if (messageField != null) {
        messageField.setData(text, true);
      }
    }
  }

  private final void showMessageById(int resId) {
    showMessage(GameApp.getString(resId));
  }

  private final void setPurchaseVisible(boolean visible) {
    if (visible) {
      state = 2;
    } else {
      state = 0;
    }
    if (priceFrame != null) {
      priceFrame.visible = visible;
    }
    if (upArrow != null) {
      upArrow.visible = visible;
    }
    if (downArrow != null) {
      downArrow.visible = visible;
    }
    if (overlay != null) {
      overlay.visible = visible;
    }
    if (extraPanel != null) {
      extraPanel.visible = visible;
    }
    if (costField != null) {
      costField.visible = visible;
    }
    if (iconLabel != null) {
      iconLabel.visible = visible;
    }
    if (totalField != null) {
      totalField.visible = visible;
    }
    if (subtotalField != null) {
      subtotalField.visible = visible;
    }
    if (balanceField != null) {
      balanceField.visible = visible;
    }
    if (barPanel != null) {
      barPanel.visible = visible;
    }
    if (altPanel != null) {
      altPanel.visible = visible;
    }
  }

  private final void beginQuantity() {
    // Read again right after tryPurchase computed maxUnits from the same balance, so change cannot
    // go below zero while unitCount stays within 1..maxUnits.
    money = ((PetsApp) GameApp.instance).getMoney();
    setPurchaseVisible(true);
    if (totalField != null) {
      totalField.setNumber(money, true);
    }
    updateQuantity();
  }

  private final void updateQuantity() {
    if (costField != null) {
      costField.setNumber(unitCount, false);
    }
    // Example: 3 units at 700 with 2500 money gives totalCost 2100 and change 400.
    totalCost = unitCount * unitPrice;
    change = money - totalCost;
    if (subtotalField != null) {
      subtotalField.setNumber(totalCost, true);
    }
    if (balanceField != null) {
      balanceField.setNumber(change, true);
    }
    // Arrow visibility doubles as the bound check: the pointer handler raises or lowers unitCount
    // only while the matching arrow is visible.
    if (upArrow != null) {
      upArrow.visible = unitCount < maxUnits;
    }
    if (downArrow != null) {
      downArrow.visible = unitCount > 1;
    }
  }

  private final void setConfirmVisible(boolean visible) {
    if (visible) {
      state = 3;
    } else {
      state = 0;
    }
    if (confirmPanel != null) {
      confirmPanel.visible = visible;
    }
    if (confirmField != null) {
      confirmField.visible = visible;
    }
    if (cancelField != null) {
      cancelField.visible = visible;
    }
    if (overlay != null) {
      overlay.visible = visible;
    }
  }

  private final void enterConfirm() {
    setConfirmVisible(true);
    // The confirm step always opens with yes highlighted.
    yesSelected = true;
    applyYesNo();
  }

  private final void applyYesNo() {
    if (confirmField != null) {
      confirmField.highlighted = yesSelected;
    }
    if (cancelField != null) {
      cancelField.highlighted = !yesSelected;
    }
  }

  /**
   * Moves one slot right. At the last window slot it scrolls by one if entries remain beyond the
   * window, otherwise it wraps to the first entry. Example with 7 entries and 4 slots: offset 0,
   * selection 3 becomes offset 1, selection 3 (entry 4); offset 3, selection 3 (entry 6) becomes
   * offset 0, selection 0.
   */
  public final Sprite nextItem() {
    selected = null;
    if (slotCount <= 0) {
      return selected;
    }
    if (entryCount <= 0) {
      return selected;
    }
    // The press hint is shown only while the arrow is visible. onHide clears it again.
    if (rightArrow.visible) {
      nextButton.visible = true;
    }
    int i = selectedIndex[stage] + 1;
    if (i >= slotCount) {
      if (scrollOffset[stage] < entryCount - slotCount) {
        scrollOffset[stage]++;
        i = selectedIndex[stage];
      } else {
        scrollOffset[stage] = 0;
        i = 0;
      }
      updateSlotViews();
    } else if (i >= entryCount) {
      i = 0;
    }
    selectedIndex[stage] = i;
    if (itemList != null && selectedIndex[stage] >= 0) {
      selected = (Sprite) itemList.items[selectedIndex[stage]];
    }
    return selected;
  }

  /**
   * Mirror of nextItem. At the first slot it scrolls back one, or jumps to the final window when
   * the list is longer than the window, or wraps to the last entry of a short list.
   */
  public final Sprite previousItem() {
    selected = null;
    if (slotCount <= 0) {
      return selected;
    }
    if (entryCount <= 0) {
      return selected;
    }
    if (leftArrow.visible) {
      prevButton.visible = true;
    }
    int i = selectedIndex[stage] - 1;
    if (i < 0) {
      if (scrollOffset[stage] > 0) {
        scrollOffset[stage]--;
        i = selectedIndex[stage];
        updateSlotViews();
      } else if (entryCount > slotCount) {
        // Example with 7 entries and 4 slots: offset becomes 3 and selection 3, which is entry 6,
        // the last one.
        scrollOffset[stage] = entryCount - slotCount;
        i = slotCount - 1;
        updateSlotViews();
      } else {
        i = entryCount - 1;
      }
    }
    selectedIndex[stage] = i;
    if (itemList != null && selectedIndex[stage] >= 0) {
      selected = (Sprite) itemList.items[selectedIndex[stage]];
    }
    return selected;
  }

  /**
   * With no entries, the description shows image 167. In the item stage it fills string 113 with
   * the selected item's value and name; in the category stage the description is left alone.
   */
  public final void updateMeters() {
    super.updateMeters();
    if (entryCount <= 0) {
      if (descriptionField != null) {
        descriptionField.setImage(167);
      }
      return;
    }
    if (descriptionField != null && stage == STAGE_ITEM) {
      PetsApp app = (PetsApp) GameApp.instance;
      int i = selectedIndex[stage] + scrollOffset[stage];
      byte[] template = GameApp.getString(113);
      byte[][] args = new byte[2][];
      // Argument order is value first, then the name text from slotTable column 0, which the
      // template's placeholders follow.
      args[0] = GameApp.intToBytes(app.getItemValue(slotTable[i][2]));
      args[1] = GameApp.getString(slotTable[i][0]);
      byte[] formatted = GameApp.formatString(template, args, 2);
      descriptionField.setData(formatted, true);
    }
  }

  public final void updateSprites() {
    updateSlotViews();
    super.updateSprites();
  }

  /**
   * The slot list is built before the superclass load runs.
   */
  public final int load() {
    buildSlots();
    return super.load();
  }

  /**
   * Called for each sprite of the screen. It keeps widgets by id and computes pointer boxes from
   * the sprite's geometry at that moment, appending them to the static vectors. Every sprite is
   * then passed to the superclass.
   */
  public final boolean handleEvent(Sprite s) {
    if (s.id == 10002) {
      GameScreen.itemA = s;
    }
    if (s.id == 10004) {
      GameScreen.itemC = s;
    }
    if (s.id == 10005) {
      GameScreen.itemB = s;
    }
    // positions are fixed point with 12 fractional bits; hit boxes are stored in pixels
    if (s.id == 3000) {
      titleField = (HudPanel) s;
    } else if (s.id == 2102) {
      leftArrow = s;
      Integer hx1 = new Integer(leftArrow.left >> 12);
      Integer hy1 = new Integer(leftArrow.top >> 12);
      Integer hw = new Integer(leftArrow.width >> 12);
      Integer hh = new Integer(leftArrow.height >> 12);
      Integer hk = new Integer(1);
      // The left arrow box starts one width to the left and is twice as wide and tall. For left
      // 100 and width 16 it spans x 84..116 and y top..top+2h.
      Integer hx = new Integer(hx1.intValue() - hw.intValue());
      Integer hw2 = new Integer(hw.intValue() * 2);
      Integer hh2 = new Integer(hh.intValue() * 2);
      hitX.addElement(hx);
      hitY.addElement(hy1);
      hitWidth.addElement(hw2);
      hitHeight.addElement(hh2);
      hitKind.addElement(hk);
    } else if (s.id == 2104) {
      prevButton = s;
    } else if (s.id == 2103) {
      rightArrow = s;
      Integer hx1 = new Integer(rightArrow.left >> 12);
      Integer hy1 = new Integer(rightArrow.top >> 12);
      Integer hw = new Integer(rightArrow.width >> 12);
      Integer hh = new Integer(rightArrow.height >> 12);
      Integer hk = new Integer(2);
      Integer hx = new Integer(hx1.intValue() - hw.intValue());
      // Unlike the left arrow, this box is also raised by one height, so it spans top-h..top+h.
      Integer hy = new Integer(hy1.intValue() - hh.intValue());
      Integer hw2 = new Integer(hw.intValue() * 2);
      Integer hh2 = new Integer(hh.intValue() * 2);
      hitX.addElement(hx);
      hitY.addElement(hy);
      hitWidth.addElement(hw2);
      hitHeight.addElement(hh2);
      hitKind.addElement(hk);
    } else if (s.id == 2105) {
      nextButton = s;
    } else if (s.id == 2500) {
      hintPanel = s;
    } else if (s.id == 2501) {
      descriptionField = (HudPanel) s;
    } else if (s.id == 4000) {
      overlay = s;
    } else if (s.id == 4001) {
      messageField = (HudPanel) s;
    } else if (s.id == 4002) {
      selectField = (HudPanel) s;
      selectField.selectable = true;
      selectField.highlighted = true;
      Integer sx = new Integer(selectField.left >> 12);
      Integer sy = new Integer(selectField.top >> 12);
      Integer sw = new Integer(selectField.width >> 12);
      Integer sh = new Integer(selectField.height >> 12);
      Integer sk = new Integer(3);
      // Same width, but raised by half a height and doubled in height: top 200 and height 20 give
      // y 190..230.
      Integer sy2 = new Integer(sy.intValue() - sh.intValue() / 2);
      Integer sh2 = new Integer(sh.intValue() * 2);
      slideX.addElement(sx);
      slideY.addElement(sy2);
      slideWidth.addElement(sw);
      slideHeight.addElement(sh2);
      slideKind.addElement(sk);
    } else if (s.id == 4101) {
      priceFrame = s;
    } else if (s.id == 4102) {
      upArrow = s;
      Integer hx1 = new Integer(upArrow.left >> 12);
      Integer hy1 = new Integer(upArrow.top >> 12);
      Integer hw = new Integer(upArrow.width >> 12);
      Integer hh = new Integer(upArrow.height >> 12);
      Integer hk = new Integer(1);
      // Spans half a width left to one and a half widths right, and one height above to one height
      // below the top edge.
      Integer hx = new Integer(hx1.intValue() - hw.intValue() / 2);
      Integer hy = new Integer(hy1.intValue() - hh.intValue());
      Integer hw2 = new Integer(hw.intValue() * 2);
      Integer hh2 = new Integer(hh.intValue() * 2);
      incX.addElement(hx);
      incY.addElement(hy);
      incWidth.addElement(hw2);
      incHeight.addElement(hh2);
      incKind.addElement(hk);
    } else if (s.id == 2106) {
      plusButton = s;
    } else if (s.id == 4103) {
      downArrow = s;
      Integer hx1 = new Integer(downArrow.left >> 12);
      Integer hy1 = new Integer(downArrow.top >> 12);
      Integer hw = new Integer(downArrow.width >> 12);
      Integer hh = new Integer(downArrow.height >> 12);
      Integer hk = new Integer(2);
      Integer hx = new Integer(hx1.intValue() - hw.intValue() / 2);
      Integer hw2 = new Integer(hw.intValue() * 2);
      Integer hh2 = new Integer(hh.intValue() * 2);
      incX.addElement(hx);
      // The down arrow box keeps its top edge and extends two heights downward.
      incY.addElement(hy1);
      incWidth.addElement(hw2);
      incHeight.addElement(hh2);
      incKind.addElement(hk);
    } else if (s.id == 2107) {
      minusButton = s;
    } else if (s.id == 4104) {
      extraPanel = s;
    } else if (s.id == 4105) {
      costField = (HudPanel) s;
    } else if (s.id == 4106) {
      iconLabel = (ShapeWidget) s;
      iconLabel.val = 9719078;
    } else if (s.id == 4107) {
      totalField = (HudPanel) s;
    } else if (s.id == 4108) {
      subtotalField = (HudPanel) s;
    } else if (s.id == 4109) {
      balanceField = (HudPanel) s;
    } else if (s.id == 4110) {
      barPanel = s;
    } else if (s.id == 4111) {
      altPanel = s;
    } else if (s.id == 4201) {
      confirmPanel = s;
    } else if (s.id == 4202) {
      confirmField = (HudPanel) s;
      confirmField.selectable = true;
      Integer cx = new Integer(confirmField.left >> 12);
      Integer cy = new Integer(confirmField.top >> 12);
      Integer cw = new Integer(confirmField.width >> 12);
      Integer ch = new Integer(confirmField.height >> 12);
      Integer ck = new Integer(3);
      // The yes and no boxes use the same vertical stretch as the message select box and differ
      // only in kind, 3 versus 4.
      Integer cy2 = new Integer(cy.intValue() - ch.intValue() / 2);
      Integer ch2 = new Integer(ch.intValue() * 2);
      ctrlX.addElement(cx);
      ctrlY.addElement(cy2);
      ctrlWidth.addElement(cw);
      ctrlHeight.addElement(ch2);
      ctrlKind.addElement(ck);
    } else if (s.id == 4203) {
      cancelField = (HudPanel) s;
      cancelField.selectable = true;
      Integer cx = new Integer(cancelField.left >> 12);
      Integer cy = new Integer(cancelField.top >> 12);
      Integer cw = new Integer(cancelField.width >> 12);
      Integer ch = new Integer(cancelField.height >> 12);
      Integer ck = new Integer(4);
      Integer cy2 = new Integer(cy.intValue() - ch.intValue() / 2);
      Integer ch2 = new Integer(ch.intValue() * 2);
      ctrlX.addElement(cx);
      ctrlY.addElement(cy2);
      ctrlWidth.addElement(cw);
      ctrlHeight.addElement(ch2);
      ctrlKind.addElement(ck);
    } else if (1000 <= s.id && s.id < 1006) {
      int slot = s.id - 1000;
      actionButtons[slot] = (Button) s;
      slot++;
      if (slot > slotCount) {
        slotCount = slot;
      }
    } else if (1100 <= s.id && s.id < 1106) {
      int slot = s.id - 1100;
      ShapeWidget label = (ShapeWidget) s;
      label.style = 6;
      label.val = 5463451;
      countLabels[slot] = label;
      slot++;
      if (slot > slotCount) {
        slotCount = slot;
      }
      // Label boxes get kind 0 and are numbered in the order they are appended. A tap resolves to
      // the right slot only if labels arrive in ascending slot order.
      Integer hx = new Integer(label.left >> 12);
      Integer hy = new Integer(label.top >> 12);
      Integer hw = new Integer(label.width >> 12);
      Integer hh = new Integer(label.height >> 12);
      Integer hk2 = new Integer(0);
      hitX.addElement(hx);
      hitY.addElement(hy);
      hitWidth.addElement(hw);
      hitHeight.addElement(hh);
      hitKind.addElement(hk2);
    } else if (1500 <= s.id && s.id < 1506) {
      int slot = s.id - 1500;
      levelFields[slot] = (HudPanel) s;
      slot++;
      if (slot > slotCount) {
        slotCount = slot;
      }
    } else if (2000 <= s.id && s.id < 2006) {
      int slot = s.id - 2000;
      detailFields[slot] = (HudPanel) s;
      slot++;
      if (slot > slotCount) {
        slotCount = slot;
      }
    } else if (s.id == 5000
      || s.id == 5001
      || s.id == 5002) {
      ShapeWidget widget = (ShapeWidget) s;
      widget.style = 5;
    }
    return super.handleEvent(s);
  }

  /**
   * States 1 to 3 consume the keys and return before the browsing handling and super.update. An
   * unknown state is reset to 0 and falls through to browsing.
   */
  public final void update() {
    PetsApp app = (PetsApp) GameApp.instance;
    int keys = app.pressedKeys;
    switch (state) {
      case 0:
        break;
      case 1:
        if ((keys & 0xf0020) != 0) {
          setMessageVisible(false);
        }
        return;
      case 2:
        // Increment and decrement take effect only within 1..maxUnits, and the matching press hint
        // is shown.
        if ((keys & 0x1004) != 0) {
          if (unitCount < maxUnits) {
            plusButton.visible = true;
            unitCount++;
            updateQuantity();
          }
          return;
        }
        if ((keys & 0x2100) != 0) {
          if (unitCount > 1) {
            minusButton.visible = true;
            unitCount--;
            updateQuantity();
          }
          return;
        }
        // Accept carries unitCount into the confirm step; cancel drops back to browsing without
        // buying.
        if ((keys & 0x90020) != 0) {
          setPurchaseVisible(false);
          enterConfirm();
          return;
        }
        if ((keys & 0x60000) != 0) {
          setPurchaseVisible(false);
        }
        return;
      case 3:
        if ((keys & 0xc050) != 0) {
          yesSelected = !yesSelected;
          applyYesNo();
          return;
        }
        if ((keys & 0x90020) != 0) {
          if (yesSelected) {
            // Buys one unit per call, leaving unitCount at 0; one-time items arrive here with
            // unitCount 1.
            while (unitCount > 0) {
              app.buyItem(pendingIndex);
              unitCount--;
            }
            // Unlock is retried on later purchases while it keeps returning false, and stops once
            // it has succeeded.
            if (!purchased && GameCallback.itemTable[pendingIndex][7] != 0) {
              purchased = app.unlock(GameCallback.itemTable[pendingIndex][7]);
            }
            // Rebuilding removes a bought one-time item and refreshes stack icons and the balance.
            buildSlots();
          }
          setConfirmVisible(false);
          return;
        }
        if ((keys & 0x60000) != 0) {
          setConfirmVisible(false);
          return;
        }
        return;
      default:
        state = 0;
    }
    // While browsing, accept goes through tryPurchase. Back in the item stage returns to the
    // category stage with its saved cursor; at the category stage it falls through to
    // super.update.
    if ((keys & 0x90020) != 0) {
      tryPurchase();
      return;
    }
    if ((keys & 0x60000) != 0 && stage > STAGE_TYPE) {
      stage--;
      buildSlots();
      return;
    }
    super.update();
  }

  public final void handleAction(int command) {
    PetsApp app = (PetsApp) GameApp.instance;
    switch (command) {
      case 1:
        // Command 1 adds 1000 money and redraws so the title shows the new balance at once.
        app.addMoney(1000);
        updateSlotViews();
        break;
      default:
        break;
    }
    super.handleAction(command);
  }

  /**
   * Picks the box list for the current state and acts on the first matching box that applies; taps
   * outside every box do nothing.
   */
  public final void onPointerPressed(int mx, int my) {
    if (state == 0) {
      int idx = -1;
      for (int i = 0; i < hitX.size(); i++) {
        int ax = Integer.valueOf(hitX.elementAt(i).toString()).intValue();
        int ay = Integer.valueOf(hitY.elementAt(i).toString()).intValue();
        int aw = Integer.valueOf(hitWidth.elementAt(i).toString()).intValue();
        int ah = Integer.valueOf(hitHeight.elementAt(i).toString()).intValue();
        int kind = Integer.valueOf(hitKind.elementAt(i).toString()).intValue();
        // idx is advanced before the hit test, so each label box receives its order number even
        // when it is not the one tapped.
        if (kind == 0) {
          idx++;
        }
        if (mx >= ax && my >= ay && mx <= ax + aw && my <= ay + ah) {
          if (kind == 0 && idx < entryCount) {
            // Tapping the already selected slot acts like accept; any other slot just moves the
            // selection there.
            if (selectedIndex[stage] == idx) {
              tryPurchase();
            } else {
              selectedIndex[stage] = idx;
              selected = (Sprite) itemList.items[selectedIndex[stage]];
              updateMeters();
            }
            return;
          }
          if (kind == 1) {
            previousItem();
            updateMeters();
            return;
          }
          if (kind == 2) {
            nextItem();
            updateMeters();
            return;
          }
        }
      }
    } else if (state == 2) {
      for (int i = 0; i < incX.size(); i++) {
        int ax = Integer.valueOf(incX.elementAt(i).toString()).intValue();
        int ay = Integer.valueOf(incY.elementAt(i).toString()).intValue();
        int aw = Integer.valueOf(incWidth.elementAt(i).toString()).intValue();
        int ah = Integer.valueOf(incHeight.elementAt(i).toString()).intValue();
        int kind = Integer.valueOf(incKind.elementAt(i).toString()).intValue();
        if (mx >= ax && my >= ay && mx <= ax + aw && my <= ay + ah) {
          if (kind == 1 && upArrow.visible) {
            plusButton.visible = true;
            unitCount++;
            updateQuantity();
            return;
          }
          if (kind == 2 && downArrow.visible) {
            minusButton.visible = true;
            unitCount--;
            updateQuantity();
            return;
          }
        }
      }
    } else if (state == 3) {
      for (int i = 0; i < ctrlX.size(); i++) {
        int ax = Integer.valueOf(ctrlX.elementAt(i).toString()).intValue();
        int ay = Integer.valueOf(ctrlY.elementAt(i).toString()).intValue();
        int aw = Integer.valueOf(ctrlWidth.elementAt(i).toString()).intValue();
        int ah = Integer.valueOf(ctrlHeight.elementAt(i).toString()).intValue();
        int kind = Integer.valueOf(ctrlKind.elementAt(i).toString()).intValue();
        if (mx >= ax && my >= ay && mx <= ax + aw && my <= ay + ah) {
          // Tapping yes buys only when yes is already highlighted; otherwise the first tap moves
          // the highlight. Tapping no closes only when no is highlighted, so each choice takes a
          // highlight tap and then a confirming tap.
          if (kind == 3) {
            if (yesSelected) {
              PetsApp app = (PetsApp) GameApp.instance;
              while (unitCount > 0) {
                app.buyItem(pendingIndex);
                unitCount--;
              }
              if (!purchased && GameCallback.itemTable[pendingIndex][7] != 0) {
                purchased = app.unlock(GameCallback.itemTable[pendingIndex][7]);
              }
              buildSlots();
              setConfirmVisible(false);
              return;
            }
            yesSelected = !yesSelected;
            applyYesNo();
            return;
          }
          if (kind == 4) {
            if (yesSelected) {
              yesSelected = !yesSelected;
              applyYesNo();
              return;
            }
            setConfirmVisible(false);
            return;
          }
        }
      }
    } else if (state == 1) {
      // A message closes only on a tap inside the select field box.
      for (int i = 0; i < slideX.size(); i++) {
        int ax = Integer.valueOf(slideX.elementAt(i).toString()).intValue();
        int ay = Integer.valueOf(slideY.elementAt(i).toString()).intValue();
        int aw = Integer.valueOf(slideWidth.elementAt(i).toString()).intValue();
        int ah = Integer.valueOf(slideHeight.elementAt(i).toString()).intValue();
        int kind = Integer.valueOf(slideKind.elementAt(i).toString()).intValue();
        if (mx >= ax && my >= ay && mx <= ax + aw && my <= ay + ah
          && kind == 3) {
          setMessageVisible(false);
          return;
        }
      }
    }
  }

  /**
   * Hides the press hints shown during input: previous and next while browsing, plus and minus in
   * the quantity picker. Nothing is hidden in the message or confirm states.
   */
  public final void onHide() {
    if (state == 0) {
      if (prevButton != null) {
        prevButton.visible = false;
      }
      if (nextButton != null) {
        nextButton.visible = false;
      }
    } else if (state == 2) {
      if (minusButton != null) {
        minusButton.visible = false;
      }
      if (plusButton != null) {
        plusButton.visible = false;
      }
    }
  }
}
