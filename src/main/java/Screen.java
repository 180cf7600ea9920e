/**
 * Menu screen that keeps its selectable components in itemList, moves the mainItem Button onto the
 * selected entry and turns a confirm into a numbered action for each screen id. handleEvent stores
 * components as they are added. load then hides entries that do not apply and closes the gap they
 * leave, and update reads the pressed keys each frame to step, confirm or leave. handleAction asks
 * the matching entry method for the next scene and pushes it, while leaving sets
 * GameApp.nextScreenId and inputMode and schedules this screen for removal.
 */
public class Screen extends Screen2 {

	public Button mainItem;
	public Button bonusOne;
	public Button bonusTwo;
	public Button bonusThree;
	public Button bonusFour;
	public Button bonusFive;
	public Button bonusSix;
	public Button bonusSeven;
	public Button bonusEight;

	public ObjectList itemList;
	public Sprite selected;
	public int phase;
	public HudPanel meterA;
	public HudPanel meterB;
	public HudPanel meterC;
	/** Panel of the choice screen 124, which is not in this code; nothing sets it. */
	public HudPanel menuButton;

	/**
	 * Set by GameScreen.pointerPressed from the top scene; taps are hit-tested against this
	 * screen, and they change its selection.
	 */
	public static Screen current;

	public Screen(int id) {
		super(id);
	}

	/**
	 * Records the focused sprite and sets the fade step in GameApp to 16; called when a tap
	 * selects an entry.
	 */
	public static void initState(Sprite item) {
		GameApp.focusSprite = item;
		GameApp.fadeStep = 16;
	}

	/**
	 * Each component is stored by type in a named field or a GameScreen slot as it is added. Any
	 * component with group above zero joins itemList, and the selection resets to the first list
	 * entry after every addition.
	 */
	public boolean handleEvent(Sprite comp) {
		// The base handler runs first, and its result is returned unchanged after this screen's
		// bookkeeping.
		boolean result = super.handleEvent(comp);
		if (comp.id == 10002) {
			GameScreen.itemA = comp;
		}
		if (comp.id == 10004) {
			GameScreen.itemC = comp;
			// This check uses GameApp.getScreenId, not this screen's own screenId.
			if (GameApp.getScreenId() == 115) {
				GameScreen.leftA = comp;
			}
			if (GameApp.getScreenId() == 118) {
				GameScreen.leftB = comp;
			}
			if (GameApp.getScreenId() == 121) {
				GameScreen.leftC = comp;
			}
		}
		if (comp.id == 10005) {
			GameScreen.itemB = comp;
			if (GameApp.getScreenId() == 115) {
				GameScreen.rightA = comp;
			}
			if (GameApp.getScreenId() == 118) {
				GameScreen.rightB = comp;
			}
			if (GameApp.getScreenId() == 121) {
				GameScreen.rightC = comp;
			}
		}
		if (comp.actionId > 0) {
			addToList(comp);
		}
		if (comp.id == 100) {
			mainItem = (Button) comp;
		}
		if (comp.id == 20000) {
			bonusOne = (Button) comp;
		}
		if (comp.id == 20010) {
			bonusTwo = (Button) comp;
		}
		if (comp.id == 20012) {
			bonusThree = (Button) comp;
		}
		if (comp.id == 20011) {
			bonusFour = (Button) comp;
		}
		if (comp.id == 20013) {
			bonusFive = (Button) comp;
		}
		if (comp.id == 20014) {
			bonusSix = (Button) comp;
		}
		if (comp.id == 20016) {
			bonusSeven = (Button) comp;
		}
		if (comp.id == 20017) {
			bonusEight = (Button) comp;
		}
		if ((itemList != null) && (itemList.size > 0)) {
			selected = (Sprite) itemList.items[0];
		} else {
			selected = null;
		}
		// Meter buttons are picked up only on screens 124 and 121.
		if (screenId == 124) {
			if (comp.id == 200) {
				meterA = (HudPanel) comp;
			} else {
				if (comp.id == 201) {
					meterB = (HudPanel) comp;
				}
			}
		}
		if (screenId == 121) {
			if (comp.id == 2003) {
				meterC = (HudPanel) comp;
			}
		}
		return result;
	}

	public void update() {
		PetsApp app;
		int pressed = (app = (PetsApp) GameApp.instance).pressedKeys;
		// Only one branch runs per frame, in this order, so bits of 0x1004 win over those of
		// 0x2100 and so on; super.update runs only when none of the four masks matches.
		if ((pressed & 0x1004) != 0) {
			previousItem();
			updateMeters();
		} else if ((pressed & 0x2100) != 0) {
			nextItem();
			updateMeters();
		} else if ((pressed & 0x90020) != 0) {
			// With no selection, -1 is sent, which makes handleAction close the screen; screen 117
			// skips even that.
			if (selected != null) {
				handleAction(selected.actionId);
				return;
			}
			if (screenId != 117) {
				handleAction(-1);
			}
			return;
		} else if ((pressed & 0x60000) != 0) {
			// On screen 115 leaving does not close the screen: it switches to input mode 1 and
			// plays the quit question.
			if (screenId == 115) {
				GameApp.inputMode = 1;
				app.playSound(PetsApp.ASK_QUIT);
				return;
			}
			// When in game, leaving 118 or 121 goes to 122, and leaving 122 goes to 119, all with
			// inputMode 1. Otherwise 118 and 121 go back to 115 with mode 0.
			if (GameApp.instance.inGame) {
				if (GameApp.screenId == 118) {
					GameApp.nextScreenId = 122;
					GameApp.inputMode = 1;
				}
				if (GameApp.screenId == 121) {
					GameApp.nextScreenId = 122;
					GameApp.inputMode = 1;
				}
				if (GameApp.screenId == 122) {
					GameApp.nextScreenId = 119;
					GameApp.inputMode = 1;
				}
			} else {
				GameApp.inputMode = 0;
				if (GameApp.screenId == 118) {
					GameApp.nextScreenId = 115;
				}
				if (GameApp.screenId == 121) {
					GameApp.nextScreenId = 115;
				}
			}
			// Leaving while the options menu is active clears that flag and marks the settings as
			// changed.
			if (OptionsMenu.active) {
				OptionsMenu.active = false;
				Settings.changed = true;
			}
			app.scheduleRemoval(this);
			return;
		}
		super.update();
	}

	/**
	 * Returns what the base load returns after this screen has adjusted its entries and meters.
	 */
	public int load() {
		PetsApp app = (PetsApp) GameApp.instance;
		int hiddenA = -1;
		int hiddenB = -1;
		int gap = 0;
		// hiddenA is the group of the entry to hide, and hiddenB is the highest plain sprite id to
		// move with it. Screen 115 hides group 2 and moves ids 3 to 7 while locked, and 121 hides
		// group 2 and moves ids 3 to 5 when vibration is unavailable.
		if (screenId == 115) {
			if (!app.isUnlocked()) {
				hiddenA = 2;
				hiddenB = 7;
			}
			app.saveState();
		} else if (screenId == 121) {
			if (!app.canVibrate) {
				System.out.println("REMOVE VIBRATION");
				hiddenA = 2;
				hiddenB = 5;
			}
		} else if (screenId == 124) {
			if (app.getRemaining() == 0) {
				if (menuButton != null) {
					menuButton.setImage(5);
				}
			}
			// On screen 124 the selection starts at the entry whose group matches the app's
			// current group.
			int count = itemList != null ? itemList.size : 0;
			for (int i = 0; i < count; i++) {
				Sprite item;
				if ((item = (Sprite) itemList.items[i]) != null && item.actionId == app.currentGroup) {
					selected = item;
					break;
				}
			}
		}
		// remove the hidden entry and shift the entries below it up
		if (hiddenA > -1) {
			Sprite target = null;
			int targetIndex = -1;
			int count = itemList != null ? itemList.size : 0;
			for (int i = 0; i < count; i++) {
				Sprite item;
				if (target == null && (item = (Sprite) itemList.items[i]) != null && item.actionId == hiddenA) {
					target = item;
					targetIndex = i;
				}
			}
			if (target != null) {
				target.visible = false;
				itemList.removeAt(targetIndex);
				Sprite previous;
				// The gap is the vertical spacing between the hidden entry and the one above it.
				// Example: entries at y 100, 140 and 180 with the middle one hidden give a gap of
				// 40, so the last one moves to 140.
				if ((previous = (Sprite) itemList.items[targetIndex - 1]) != null) {
					gap = target.anchorY - previous.anchorY;
				}
				for (int i = targetIndex; i < itemList.size; i++) {
					Sprite item;
					if ((item = (Sprite) itemList.items[i]) != null) {
						item.setPosition(item.anchorX, item.anchorY - gap);
					}
				}
				if (hiddenB > -1) {
					for (int i = 0; i < sprites.size; i++) {
						Sprite item;
						if ((item = (Sprite) sprites.items[i]) == null) {
							continue;
						}
						// Plain sprites (actionId 0) with id hiddenA are hidden, and those with
						// ids above it up to hiddenB move up by the same gap.
						if ((item.id == hiddenA) && (item.actionId == 0)) {
							item.visible = false;
						} else if ((item.id > hiddenA) && (item.id <= hiddenB) && (item.actionId == 0)) {
							item.setPosition(item.anchorX, item.anchorY - gap);
						}
					}
				}
			}
		}
		// In game mode 0 the first entry of group 6 is removed from the list and hidden.
		if (PetsApp.gameMode == 0) {
			int count = itemList != null ? itemList.size : 0;
			for (int i = 0; i < count; i++) {
				Sprite item;
				if ((item = (Sprite) itemList.items[i]) != null && item.actionId == 6) {
					item.visible = false;
					itemList.removeAt(i);
					break;
				}
			}
			for (int i = 0; i < sprites.size; i++) {
				Sprite item;
				if ((item = (Sprite) sprites.items[i]) != null && item.id == hiddenA && item.actionId == 0) {
					item.visible = false;
				}
			}
		}
		updateMeters();
		return super.load();
	}

	/**
	 * onUncovered and tickSprites mirror each other: mainItem is hidden when the screen is on top again,
	 * and bonus highlights show only when inputMode is 1.
	 */
	public void onUncovered() {
		super.onUncovered();
		if (mainItem != null) {
			mainItem.visible = false;
		}
		if (GameApp.inputMode == 1) {
			showHighlights();
		}
	}

	public void tickSprites(int ms) {
		if (mainItem != null) {
			mainItem.visible = true;
		}
		if (GameApp.inputMode != 1) {
			hideHighlights();
		}
		super.tickSprites(ms);
	}

	/**
	 * Moves mainItem onto the selected entry. On screen 124, groups 1 to 5 pick paired meter
	 * frames; any other group leaves both frames at -1, and with nothing selected they stay.
	 */
	public void updateMeters() {
		Sprite iCurr;
		if ((iCurr = selected) != null) {
			int x = iCurr.anchorX;
			int y = iCurr.anchorY;
			if (mainItem != null) {
				mainItem.setPosition(x, y);
			}
		}
		HudPanel active = null;
		if (screenId == 124 && iCurr != null) {
			int frameA = -1;
			int frameB = -1;
			// Example: group 3 gives frames 350 and 345, and meterC takes the same frame as
			// meterB.
			switch (iCurr.actionId) {
			case 1:
				frameA = 348;
				frameB = 343;
				break;
			case 2:
				frameA = 349;
				frameB = 344;
				break;
			case 3:
				frameA = 350;
				frameB = 345;
				break;
			case 4:
				frameA = 351;
				frameB = 346;
				break;
			case 5:
				frameA = 352;
				frameB = 347;
			}
			if (meterA != null) {
				meterA.setImage(frameA);
			}
			if (meterB != null) {
				meterB.setImage(frameB);
			}
			if (meterC != null) {
				meterC.setImage(frameB);
			}
		}
	}

	/**
	 * Appends comp to the end of itemList and creates the list on first use; both paths through
	 * the loop add it once.
	 */
	public final void addToList(Sprite comp) {
		if (itemList == null) {
			itemList = new ObjectList();
		}

		int count = itemList.size;

		for (int i = 0; i < count; i++) {
			Sprite existing = (Sprite) itemList.items[i];
			if (existing.id > comp.id) {
				itemList.add(comp);
				return;
			}
		}

		itemList.add(comp);
	}

	/**
	 * Wraps around, so with three entries index 2 goes to 0. A selection that is not in the list
	 * gives index -1, so the first entry is chosen.
	 */
	public Sprite nextItem() {
		if (itemList != null) {
			if (itemList.size <= 0) {
				return null;
			}
			int currentIndex = itemList.indexOf(selected);
			int nextIndex = 0;
			if ((nextIndex = currentIndex + 1) == itemList.size) {
				nextIndex = 0;
			}
			selected = (Sprite) itemList.items[nextIndex];
		}
		return selected;
	}

	/**
	 * Wraps the other way, so index 0 goes to the last entry; a selection that is not in the list
	 * (index -1) also gives the last entry.
	 */
	public Sprite previousItem() {
		if (itemList != null) {
			if (itemList.size <= 0) {
				return null;
			}
			int currentIndex = itemList.indexOf(selected);
			int prevIndex = 0;
			if ((prevIndex = currentIndex - 1) <= -1) {
				prevIndex = itemList.size - 1;
			}
			selected = (Sprite) itemList.items[prevIndex];
		}
		return selected;
	}

	/**
	 * Screens other than 115, 118, 122 and 124 produce no scene. A groupId of -1 schedules removal
	 * of this screen, and any scene returned is still pushed.
	 */
	public void handleAction(int groupId) {
		GameApp app;
		app = GameApp.instance;
		SpriteLayer next = null;
		switch (screenId) {
		case 115:
			next = mainMenuEntry(groupId);
			break;
		case 118:
			next = helpMenuEntry(groupId);
			break;
		case 122:
			next = gameMenuEntry(groupId);
			break;
		case 124:
			next = commitChoice(groupId);
			break;
		}
		if (groupId == -1) {
			app.scheduleRemoval(this);
		}
		if (next == null) {
			return;
		}
		app.pushScene(next);
	}

	/**
	 * Only groups 3, 4 and 5 return a scene; 1, 2 and 6 act through the app directly and return
	 * null.
	 */
	public static SpriteLayer mainMenuEntry(int id) {
		PetsApp app = (PetsApp) GameApp.instance;
		Screen2 next = null;
		switch (id) {
		case 1:
			// When unlocked, starting a new pet first asks for confirmation through inputMode 1
			// and a sound; otherwise the new-pet screen is shown at once.
			if (app.isUnlocked()) {
				GameApp.inputMode = 1;
				app.playSound(PetsApp.ASK_NEW_PET);
			} else {
				app.showScreen(PetsApp.NEW_PET, 362);
			}
			break;
		case 2:
			app.showScreen(PetsApp.GAME, 61);
			break;
		case 3:
			next = new OptionsMenu(121);
			break;
		case 4:
			next = new Screen(118);
			break;
		case 5:
			next = new LevelScreen(264, 11);
			break;
		case 6:
			// In game mode 2 the game is reset and input mode 1 is entered with sound 373;
			// otherwise help is shown.
			if (PetsApp.gameMode == 2) {
				app.resetGame();
				GameApp.inputMode = 1;
				app.playSound(373);
			} else {
				app.showHelp();
			}
			break;
		}
		return next;
	}

	/**
	 * The game menu's entries: the pet's profile, the shop, the options and the help menu.
	 */
	public static SpriteLayer gameMenuEntry(int id) {
		switch (id) {
		case 1:
			return new LevelSelectScene();
		case 2:
			return new PetSelectScreen(123);
		case 3:
			return new OptionsMenu(121);
		case 4:
			return new Screen(118);
		}
		return null;
	}

	/**
	 * Leaving the game menu in game goes to the game level (nextScreenId 119), which is not in
	 * this code: the game ends at the main menu instead.
	 */
	public int clearAll() {
		if (screenId == 122 && GameApp.nextScreenId == 119) {
			GameApp.nextScreenId = 0;
			GameApp.instance.pendingAction = 0;
		}
		return super.clearAll();
	}

	/**
	 * Groups 1 and 2 return a LevelScreen and group 3 a Screen with id 117; any other group
	 * returns null.
	 */
	public static SpriteLayer helpMenuEntry(int id) {
		Screen2 next = null;
		switch (id) {
		case 1:
			next = new LevelScreen(262, 123);
			break;
		case 2:
			next = new LevelScreen(263, 10);
			break;
		case 3:
			next = new Screen(117);
			break;
		}
		return next;
	}

	/**
	 * The remaining count is read before the choice is applied, so the level finishes when nothing
	 * remained beforehand. The screen always closes itself and returns null, so handleAction
	 * pushes nothing.
	 */
	public final SpriteLayer commitChoice(int groupId) {
		PetsApp app;
		int remaining = (app = (PetsApp) GameApp.instance).getRemaining();
		app.applyChoice(groupId);
		if (remaining == 0) {
			app.finishLevel();
		}
		app.scheduleRemoval(this);
		return null;
	}

	/**
	 * Screen takes no action on these scene hooks; its taps are handled in
	 * GameScreen.pointerPressed.
	 */
	public void onPointerPressed(int x, int y) {
	}

	public void onHide() {
	}

	/**
	 * Shows every bonus button that exists except bonusTwo, which is hidden both here and in
	 * hideHighlights.
	 */
	public final void showHighlights() {
		if (bonusOne != null) {
			bonusOne.visible = true;
		}
		if (bonusTwo != null) {
			bonusTwo.visible = false;
		}
		if (bonusThree != null) {
			bonusThree.visible = true;
		}
		if (bonusFour != null) {
			bonusFour.visible = true;
		}
		if (bonusSix != null) {
			bonusSix.visible = true;
		}
		if (bonusFive != null) {
			bonusFive.visible = true;
		}
		if (bonusSeven != null) {
			bonusSeven.visible = true;
		}
		if (bonusEight != null) {
			bonusEight.visible = true;
		}
	}

	public final void hideHighlights() {
		if (bonusOne != null) {
			bonusOne.visible = false;
		}
		if (bonusTwo != null) {
			bonusTwo.visible = false;
		}
		if (bonusThree != null) {
			bonusThree.visible = false;
		}
		if (bonusFour != null) {
			bonusFour.visible = false;
		}
		if (bonusSix != null) {
			bonusSix.visible = false;
		}
		if (bonusFive != null) {
			bonusFive.visible = false;
		}
		if (bonusSeven != null) {
			bonusSeven.visible = false;
		}
		if (bonusEight != null) {
			bonusEight.visible = false;
		}
	}
}
