/**
 * Runs a screen that switches between two states. In the first, the menu shows pet text and the
 * panel shows a summary of the pet's four slots. In the second, the menu shows room text, the
 * panel shows level progress, and the pet sprites are visible. handleEvent keeps the widgets it
 * receives, by id. loadStep walks a step counter; when app.isComplete() is true, that walk passes
 * through layoutSprites and the banner before settling at 100. activateMenu and deactivateMenu
 * swap the visibility of the two cursors, the banner and the pet sprites and refill the menu and
 * panel; keys in update or taps inside a cursor's box in onPointerPressed trigger them. Key bits
 * in 393216 remove the scene instead.
 */
public final class LevelSelectScene
  extends Screen2 {

  private ShapeWidget hud;
  private HudPanel menu;
  private HudPanel panel;
  private Button primaryCursor;
  private Button secondaryCursor;
  public Button activeSprite;
  public Button fallbackSprite;
  private Button bannerSprite;
  /**
   * Four slots, but layoutSprites fills only 0 and 1, so every loop over all four checks for null.
   */
  private Button[] petSprites = new Button[4];
  /**
   * Progress value passed through super.loadStep while step 0 runs; step 0 ends once it reaches
   * 100.
   */
  private int stateTimer;

  public LevelSelectScene() {
    super(116);
  }

  /**
   * Needs hud (id 602) to have arrived before step 60. Builds two sprites centred on the hud and
   * adds them hidden; deactivateMenu is what shows them.
   */
  private void layoutSprites() {
    PetsApp app = (PetsApp)GameApp.instance;
    int selStep0 = app.getPetPart(0);
    int partFirst = app.getPetPart(1);
    int partSec = app.getPetPart(2);
    int partThird = app.getPetPart(3);

    // hx and hy are hud-centre positions in the same fixed point as left and top.
    int hx = this.hud.left + (this.hud.width >> 1);
    int hy = this.hud.top + (this.hud.height >> 1);
    int baseD = this.hud.depth;

    // Part 0 chooses the animation for both sprites, and parts 1 and 3 their frame indexes. The
    // pet colour and part 2 are passed to setAnim.
    Button spriteFirst = new Button();
    spriteFirst.frameIndex = GameCallback.layoutTable[1][partFirst][0];
    spriteFirst.setAnimation(GameCallback.layoutTable[0][selStep0][0]);
    spriteFirst.setDepth(baseD);
    spriteFirst.setAnim(app.getPetColor(), 0, false);
    this.petSprites[0] = spriteFirst;

    Button spriteSec = new Button();
    spriteSec.frameIndex = GameCallback.layoutTable[3][partThird][0];
    spriteSec.setAnimation(GameCallback.layoutTable[2][selStep0][0]);
    spriteSec.setDepth(baseD + 4096);
    spriteSec.setAnim(partSec, 0, false);
    this.petSprites[1] = spriteSec;

    for (int i = 0; i < 2; i++) {
      if (this.petSprites[i] != null) {
        this.petSprites[i].setPosition(hx, hy);
        this.addSprite(this.petSprites[i]);
        this.petSprites[i].visible = false;
      }
    }
  }

  /**
   * Each widget is checked for null because handleEvent may not have delivered it yet. After this,
   * the secondary cursor is the one a key or tap can use to switch back.
   */
  private void activateMenu() {
    PetsApp app = (PetsApp)GameApp.instance;
    if (this.secondaryCursor != null && this.primaryCursor != null) {
      this.secondaryCursor.visible = true;
      this.primaryCursor.visible = false;
    }

    for (int i = 0; i < 4; i++) {
      if (this.petSprites[i] != null) {
        this.petSprites[i].visible = false;
      }
    }

    if (this.bannerSprite != null) {
      this.bannerSprite.visible = true;
    }

    if (this.menu != null) {
      this.menu.setData(app.getPetBytes(), false);
    }

    if (this.panel != null) {
      byte[] text = encodeSaveData();
      if (text != null) {
        this.panel.setData(text, true);
      }
    }
  }

  /**
   * Reverses activateMenu: the menu gets the room bytes, the panel gets the options text, and the
   * sprites from layoutSprites become visible. panel.setData gets false here and true in
   * activateMenu.
   */
  private void deactivateMenu() {
    PetsApp app = (PetsApp)GameApp.instance;
    if (this.secondaryCursor != null && this.primaryCursor != null) {
      this.secondaryCursor.visible = false;
      this.primaryCursor.visible = true;
    }

    if (this.bannerSprite != null) {
      this.bannerSprite.visible = false;
    }

    for (int i = 0; i < 4; i++) {
      if (this.petSprites[i] != null) {
        this.petSprites[i].visible = true;
      }
    }

    if (this.menu != null) {
      this.menu.setData(app.getRoomBytes(), false);
    }

    if (this.panel != null) {
      byte[] text = encodeOptionsData();
      if (text != null) {
        this.panel.setData(text, false);
      }
    }
  }

  /**
   * args[0] is the pet bytes, args[1] the name of the last item bought, if any, and
   * args[2..5] one entry per slot; entries left null go to formatString as they are.
   */
  private static byte[] encodeSaveData() {
    PetsApp app = (PetsApp)GameApp.instance;
    byte[] format = null;
    byte[][] args = new byte[6][];
    int favouriteId = app.getFavourite();
    for (int i = 1; i < 6; i++) {
      args[i] = null;
    }

    args[0] = app.getPetBytes();
    // A favourite id of 0 or below picks format 274 and leaves args[1] null.
    if (favouriteId > 0) {
      format = GameApp.getString(272);
      args[1] = GameApp.getString(favouriteId);
    } else {
      format = GameApp.getString(274);
    }

    byte[] pattern = null;
    byte[][] patternArgs = new byte[1][];
    for (int slot = 0; slot < 4; slot++) {
      int slotValue = app.getSlotValue(slot);
      // The high half gives the kind, so 0x20005 gives kind 2.
      int kind = (slotValue & ~0xFFFF) >> 16;
      // index of the highest set bit in the low 16 bits
      int bit = -1;

      // Shifts until no bits remain; low bits 5 (binary 101) give bit 2.
      for (slotValue &= 65535; slotValue != 0; slotValue >>= 1) {
        bit++;
      }

      // Low bits of 0 leave bit at -1. Both that and a kind outside 0 to 3 leave the slot's
      // argument null.
      if (bit >= 0) {
        switch (kind) {
          // Kinds 0 and 1 wrap the name in pattern 275 or 276; kinds 2 and 3 use the bare name.
          case 0:
            pattern = GameApp.getString(275);
            patternArgs[0] = GameApp.getString(GameCallback.spriteIdTable[bit][kind]);
            args[slot + 2] = GameApp.formatString(pattern, patternArgs, 1);
            break;
          case 1:
            pattern = GameApp.getString(276);
            patternArgs[0] = GameApp.getString(GameCallback.spriteIdTable[bit][kind]);
            args[slot + 2] = GameApp.formatString(pattern, patternArgs, 1);
            break;
          case 2:
          case 3:
            args[slot + 2] = GameApp.getString(GameCallback.spriteIdTable[bit][kind]);
        }
      }
    }

    return GameApp.formatString(format, args, 6);
  }

  private static byte[] encodeOptionsData() {
    PetsApp app = (PetsApp)GameApp.instance;
    byte[][] args = new byte[3][];
    int level = app.getLevelIndex();
    args[0] = null;
    args[1] = null;

    int textId;
    if ((textId = GameCallback.levelTable[level][0]) > 0) {
      args[0] = GameApp.getString(textId);
    }

    byte[] format;
    // A next level with text picks format 273. At the last text row the next entry is -1, so
    // format 202 is used and args[1] stays null.
    if ((textId = GameCallback.levelTable[level + 1][0]) > 0) {
      format = GameApp.getString(273);
      args[1] = GameApp.getString(textId);
    } else {
      format = GameApp.getString(202);
    }

    // The third argument is app.getCounter() converted by GameApp.intToBytes.
    args[2] = GameApp.intToBytes(app.getCounter());
    return GameApp.formatString(format, args, 3);
  }

  public final int load() {
    // itemA is the sprite handleEvent last stored for id 10002; it has to be set before load runs.
    GameScreen.itemA.visible = false;
    return super.load();
  }

  public final int clearAll() {
    return super.clearAll();
  }

  public final int loadStep(int idx) {
    PetsApp app = (PetsApp)GameApp.instance;
    int next = idx;
    switch (idx) {
      case 0:
        // Passes stateTimer, not idx, so step 0 repeats until the returned value reaches 100.
        this.stateTimer = super.loadStep(this.stateTimer);
        if (this.stateTimer >= 100) {
          // Step 50 climbs by 2 through 52 to 60, lays out sprites, then goes to 80 for the
          // banner, then 96, 98 and 100. Step 96 alone reaches 100 without the sprites or banner.
          if (app.isComplete()) {
            next = 50;
          } else {
            next = 96;
          }
        }
        break;
      case 60:
        layoutSprites();
        next = 80;
        break;
      case 80:
        this.bannerSprite = new Button();
        if (this.bannerSprite != null) {
          int selection0 = app.getSelection(0);
          int selection1 = app.getSelection(1);
          this.bannerSprite.frameOffset = 0;
          this.bannerSprite.frameIndex = GameCallback.animTable[selection0][2 + selection1][0];
          this.bannerSprite.setAnimation(GameCallback.animTable[selection0][1][0]);
          this.addSprite(this.bannerSprite);
          // Centred horizontally on the hud, with the banner's centre half its own height below
          // the hud centre.
          this.bannerSprite.setPosition(this.hud.left + (this.hud.width >> 1), this.hud.top + (this.hud.height >> 1) + (this.bannerSprite.height >> 1));
        }

        next = 96;
        break;
      default:
        // Any other step, including 50 and 96, advances by 2 and stops at 100.
        if ((next += 2) > 100) {
          next = 100;
        }
    }

    return next;
  }

  public final boolean handleEvent(Sprite spr) {
    // These three ids are stored in GameScreen before the switch runs.
    if (spr.id == 10002) {
      GameScreen.itemA = spr;
    }

    if (spr.id == 10004) {
      GameScreen.itemC = spr;
    }

    if (spr.id == 10005) {
      GameScreen.itemB = spr;
    }

    if (spr != null) {
      switch (spr.id) {
        case 600:
          this.panel = (HudPanel)spr;
          break;
        case 602:
          this.hud = (ShapeWidget)spr;
          break;
        case 603:
          this.menu = (HudPanel)spr;
          // The menu fills as soon as 603 arrives, so a panel (600) that arrives later gets no
          // text until the next switch.
          this.activateMenu();
          break;
        case 605:
          this.primaryCursor = (Button)spr;
          break;
        case 606:
          this.secondaryCursor = (Button)spr;
          this.secondaryCursor.visible = true;
          break;
        case 607:
          ((ShapeWidget)spr).style = 5;
          break;
        case 608:
          this.activeSprite = (Button)spr;
          this.activeSprite.visible = false;
          break;
        case 609:
          this.fallbackSprite = (Button)spr;
          this.fallbackSprite.visible = false;
      }
    }

    return super.handleEvent(spr);
  }

  public final void update() {
    PetsApp app;
    int keys;
    // Expects both cursors, activeSprite and fallbackSprite to have come through handleEvent. Bits
    // 4100 and 8448 switch state only from the matching visible cursor, and super.update runs only
    // when none of the three masks is pressed.
    if (((keys = (app = (PetsApp)GameApp.instance).pressedKeys) & 393216) != 0) {
      app.scheduleRemoval(this);
    } else if ((keys & 4100) != 0) {
      if (this.primaryCursor.visible) {
        this.activeSprite.visible = true;
        this.activateMenu();
      }
    } else if ((keys & 8448) != 0) {
      if (this.secondaryCursor.visible) {
        this.fallbackSprite.visible = true;
        this.deactivateMenu();
      }
    } else {
      super.update();
    }
  }

  /**
   * Hit boxes in pixels: the primary one spans left-width to left+width and three heights down
   * from top, so left 50 with width 10 gives x 40 to 60. The secondary one uses the anchor and
   * spans two heights above it to one below.
   */
  public final void onPointerPressed(int x, int y) {
    if (this.primaryCursor != null && this.primaryCursor.visible) {
      // Shifting right 12 turns fixed point into pixels, so left 204800 becomes 50.
      int cursorX = this.primaryCursor.left >> 12;
      int cursorY = this.primaryCursor.top >> 12;
      int width = this.primaryCursor.width >> 12;
      int height = this.primaryCursor.height >> 12;
      int left = cursorX - width;
      int top = cursorY;
      if (x >= left && y >= top && x <= left + width * 2 && y <= top + height * 3) {
        this.activeSprite.visible = true;
        this.activateMenu();
      }
    } else if (this.secondaryCursor != null && this.secondaryCursor.visible) {
      int cursorX = this.secondaryCursor.anchorX >> 12;
      int cursorY = this.secondaryCursor.anchorY >> 12;
      int width = this.secondaryCursor.width >> 12;
      int height = this.secondaryCursor.height >> 12;
      int left = cursorX - width;
      // The secondary box starts two heights above the anchor and reaches one height below it.
      int top = cursorY - height * 2;
      if (x >= left && y >= top && x <= left + width * 2 && y <= top + height * 3) {
        this.fallbackSprite.visible = true;
        this.deactivateMenu();
      }
    }

  }

  /**
   * Hides both sprites that update and onPointerPressed show when switching state.
   */
  public final void onHide() {
    if (this.activeSprite != null) {
      this.activeSprite.visible = false;
    }

    if (this.fallbackSprite != null) {
      this.fallbackSprite.visible = false;
    }

  }
}
