/**
 * Menu screen that collects its grouped components into itemList and moves a selection marker
 * between them.
 */
public class Screen extends Screen2 {

	public Item mainItem;
	public Item bonusOne;
	public Item bonusTwo;
	public Item bonusThree;
	public Item bonusFour;
	public Item bonusFive;
	public Item bonusSix;
	public Item bonusSeven;
	public Item bonusEight;

	public ObjectList itemList;
	public Component selected;
	public int phase;
	public Button meterA;
	public Button meterB;
	public Button meterC;

	public static Screen current;

	public Screen(int id) {
		super(id);
	}

	public static void initState(Component item) {
		AppBase.focused = item;
		AppBase.screenMode = 16;
	}

	/**
	 * Each component is stored by type in a named field or a Registry slot as it is added. Any
	 * component with group above zero joins itemList, and the selection resets to the first list
	 * entry after every addition.
	 */
	public boolean onItemAdded(Component comp) {
		boolean result = super.onItemAdded(comp);
		if (comp.type == 10002) {
			Registry.itemA = comp;
		}
		if (comp.type == 10004) {
			Registry.itemC = comp;
			// This check uses AppBase.getScreenId, not this screen's own screenId.
			if (AppBase.getScreenId() == 105) {
				Registry.itemG = comp;
			}
			if (AppBase.getScreenId() == 108) {
				Registry.itemI = comp;
			}
			if (AppBase.getScreenId() == 111) {
				Registry.itemE = comp;
			}
		}
		if (comp.type == 10005) {
			Registry.itemB = comp;
			if (AppBase.getScreenId() == 105) {
				Registry.itemF = comp;
			}
			if (AppBase.getScreenId() == 108) {
				Registry.itemH = comp;
			}
			if (AppBase.getScreenId() == 111) {
				Registry.itemD = comp;
			}
		}
		if (comp.group > 0) {
			addToList(comp);
		}
		if (comp.type == 100) {
			mainItem = (Item) comp;
		}
		if (comp.type == 20000) {
			bonusOne = (Item) comp;
		}
		if (comp.type == 20010) {
			bonusTwo = (Item) comp;
		}
		if (comp.type == 20012) {
			bonusThree = (Item) comp;
		}
		if (comp.type == 20011) {
			bonusFour = (Item) comp;
		}
		if (comp.type == 20013) {
			bonusFive = (Item) comp;
		}
		if (comp.type == 20014) {
			bonusSix = (Item) comp;
		}
		if (comp.type == 20016) {
			bonusSeven = (Item) comp;
		}
		if (comp.type == 20017) {
			bonusEight = (Item) comp;
		}
		if ((itemList != null) && (itemList.size > 0)) {
			selected = (Component) itemList.elements[0];
		} else {
			selected = null;
		}
		// Meter buttons are picked up only on screens 114 and 111.
		if (screenId == 114) {
			if (comp.type == 200) {
				meterA = (Button) comp;
			} else {
				if (comp.type == 201) {
					meterB = (Button) comp;
				}
			}
		}
		if (screenId == 111) {
			if (comp.type == 2003) {
				meterC = (Button) comp;
			}
		}
		return result;
	}

	/**
	 * Key masks are tested in order, so if keys from several groups are held together, only the
	 * first match acts.
	 */
	public void handleInput() {
		PetsApp app;
		int pressed = ((AppBase) (app = (PetsApp) AppBase.app)).pressedKeys;
		if ((pressed & 0x1004) != 0) {
			previousItem();
			updateMeters();
		} else if ((pressed & 0x2100) != 0) {
			nextItem();
			updateMeters();
		} else if ((pressed & 0x90020) != 0) {
			// With no selection, -1 is sent, which makes handleAction close the screen; screen 107
			// skips even that.
			if (selected != null) {
				handleAction(selected.group);
				return;
			}
			if (screenId != 107) {
				handleAction(-1);
			}
			return;
		} else if ((pressed & 0x60000) != 0) {
			if (screenId == 105) {
				AppBase.transitionFlag = 1;
				app.playSound(37);
				return;
			}
			// When busy, leaving 108 or 111 goes to 112, and leaving 112 goes to 109, all with
			// transitionFlag 1. Otherwise 108 and 111 go back to 105 with flag 0.
			if (((AppBase) AppBase.app).busy) {
				if (AppBase.screenId == 108) {
					AppBase.nextScreenId = 112;
					AppBase.transitionFlag = 1;
				}
				if (AppBase.screenId == 111) {
					AppBase.nextScreenId = 112;
					AppBase.transitionFlag = 1;
				}
				if (AppBase.screenId == 112) {
					AppBase.nextScreenId = 109;
					AppBase.transitionFlag = 1;
				}
			} else {
				AppBase.transitionFlag = 0;
				if (AppBase.screenId == 108) {
					AppBase.nextScreenId = 105;
				}
				if (AppBase.screenId == 111) {
					AppBase.nextScreenId = 105;
				}
			}
			// Leaving while the options menu is open sets Settings.changed.
			if (OptionsMenu.active) {
				OptionsMenu.active = false;
				Settings.changed = true;
			}
			((AppBase) app).closeScreen(this);
			return;
		}
		super.handleInput();
	}

	/**
	 * Before the base confirm runs, entries that should not show on this screen are taken out of
	 * itemList and the layout is closed up.
	 */
	public int confirmSelection() {
		PetsApp app = (PetsApp) AppBase.app;
		int hiddenA = -1;
		int hiddenB = -1;
		int gap = 0;
		if (screenId == 105) {
			if (!app.isUnlocked()) {
				hiddenA = 2;
				hiddenB = 7;
			}
			app.saveProgress();
		} else if (screenId == 111) {
			if (!((AppBase) app).vibrationEnabled) {
				System.out.println("REMOVE VIBRATION");
				hiddenA = 2;
				hiddenB = 5;
			}
		} else if (screenId == 114) {
			if (app.getRemaining() == 0) {
				if (menuButton != null) {
					Button btn;
					(btn = (Button) menuButton).setFrame(5);
				}
			}
			int count = itemList != null ? itemList.size : 0;
			for (int i = 0; i < count; i++) {
				Component item;
				if ((item = (Component) itemList.elements[i]) != null && item.group == app.currentGroup) {
					selected = item;
					break;
				}
			}
		}
		// remove the hidden entry and shift the entries below it up
		if (hiddenA > -1) {
			// gap is the vertical step between the removed entry and the entry before it. For
			// example, removed y 200 and previous y 160 give a gap of 40, so every later entry
			// moves up by 40.
			Component target = null;
			int targetIndex = -1;
			int count = itemList != null ? itemList.size : 0;
			for (int i = 0; i < count; i++) {
				Component item;
				if (target == null && (item = (Component) itemList.elements[i]) != null && item.group == hiddenA) {
					target = item;
					targetIndex = i;
				}
			}
			if (target != null) {
				target.highlighted = false;
				itemList.remove(targetIndex);
				Component below;
				if ((below = (Component) itemList.elements[targetIndex - 1]) != null) {
					gap = target.y - below.y;
				}
				for (int i = targetIndex; i < itemList.size; i++) {
					Component item;
					if ((item = (Component) itemList.elements[i]) != null) {
						item.moveTo(item.x, item.y - gap);
					}
				}
				// Group-0 components of type hiddenA lose their highlight. Those with types above
				// hiddenA up to hiddenB shift up by the same gap.
				if (hiddenB > -1) {
					for (int i = 0; i < components.size; i++) {
						Component item;
						if ((item = (Component) components.elements[i]) == null) {
							continue;
						}
						if ((item.type == hiddenA) && (item.group == 0)) {
							item.highlighted = false;
						} else if ((item.type > hiddenA) && (item.type <= hiddenB) && (item.group == 0)) {
							item.moveTo(item.x, item.y - gap);
						}
					}
				}
			}
		}
		// In game mode 0, only the first group-6 entry is also dropped. hiddenA may still be -1
		// here, so the loop below then matches only components of type -1.
		if (PetsApp.gameMode == 0) {
			int count = itemList != null ? itemList.size : 0;
			for (int i = 0; i < count; i++) {
				Component item;
				if ((item = (Component) itemList.elements[i]) != null && item.group == 6) {
					item.highlighted = false;
					itemList.remove(i);
					break;
				}
			}
			for (int i = 0; i < components.size; i++) {
				Component item;
				if ((item = (Component) components.elements[i]) != null && item.type == hiddenA && item.group == 0) {
					item.highlighted = false;
				}
			}
		}
		updateMeters();
		return super.confirmSelection();
	}

	/**
	 * onResume and onPause mirror each other: mainItem is hidden while the screen is active, and
	 * bonus highlights show only when transitionFlag is 1.
	 */
	public final void onResume() {
		super.onResume();
		if (mainItem != null) {
			mainItem.highlighted = false;
		}
		if (AppBase.transitionFlag == 1) {
			showHighlights();
		}
	}

	public void onPause(int ms) {
		if (mainItem != null) {
			mainItem.highlighted = true;
		}
		if (AppBase.transitionFlag != 1) {
			hideHighlights();
		}
		super.onPause(ms);
	}

	/**
	 * Moves mainItem onto the selected entry. On screen 114, groups 1 to 5 pick paired meter
	 * frames; any other group leaves both frames at -1.
	 */
	public void updateMeters() {
		Component iCurr;
		if ((iCurr = selected) != null) {
			int x = iCurr.x;
			int y = iCurr.y;
			if (mainItem != null) {
				mainItem.moveTo(x, y);
			}
		}
		Button active = null;
		if (screenId == 114) {
			int frameA = -1;
			int frameB = -1;
			switch (iCurr.group) {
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
				meterA.setFrame(frameA);
			}
			if (meterB != null) {
				meterB.setFrame(frameB);
			}
			if (meterC != null) {
				// meterC shows the same frame as meterB.
				meterC.setFrame(frameB);
			}
		}
	}

	public final void addToList(Component comp) {
		if (itemList == null) {
			itemList = new ObjectList();
		}

		int count = itemList.size;

		for (int i = 0; i < count; i++) {
			Component existing = (Component) itemList.elements[i];
			if (existing.type > comp.type) {
				itemList.add(comp);
				return;
			}
		}

		itemList.add(comp);
	}

	/**
	 * Steps forward, wrapping from the last entry to the first; an empty list gives null.
	 */
	public Component nextItem() {
		if (itemList != null) {
			if (itemList.size <= 0) {
				return null;
			}
			int currentIndex = itemList.indexOf(selected);
			int nextIndex = 0;
			if ((nextIndex = currentIndex + 1) == itemList.size) {
				nextIndex = 0;
			}
			selected = (Component) itemList.elements[nextIndex];
		}
		return selected;
	}

	/**
	 * Steps back, wrapping from the first entry to the last; an empty list gives null.
	 */
	public Component previousItem() {
		if (itemList != null) {
			if (itemList.size <= 0) {
				return null;
			}
			int currentIndex = itemList.indexOf(selected);
			int prevIndex = 0;
			if ((prevIndex = currentIndex - 1) <= -1) {
				prevIndex = itemList.size - 1;
			}
			selected = (Component) itemList.elements[prevIndex];
		}
		return selected;
	}

	/**
	 * groupId -1 closes this screen. A scene returned by the factory for this screen id is then
	 * shown; null shows nothing.
	 */
	public void handleAction(int groupId) {
		AppBase app;
		app = AppBase.app;
		Scene next = null;
		switch (screenId) {
		case 105:
			next = createPanel(groupId);
			break;
		case 108:
			next = createSubScreen(groupId);
			break;
		case 114:
			next = commitChoice(groupId);
			break;
		}
		if (groupId == -1) {
			app.closeScreen(this);
		}
		if (next == null) {
			return;
		}
		app.showScreen(next);
	}

	/**
	 * Only groups 3, 4 and 5 return a new scene. The other groups act directly and return null.
	 */
	public static Scene createPanel(int id) {
		PetsApp app = (PetsApp) AppBase.app;
		Screen2 next = null;
		switch (id) {
		case 1:
			if (app.isUnlocked()) {
				AppBase.transitionFlag = 1;
				app.playSound(362);
			} else {
				app.switchTo(38, 362);
			}
			break;
		case 2:
			app.switchTo(0, 61);
			break;
		case 3:
			next = new OptionsMenu(111);
			break;
		case 4:
			next = new Screen(108);
			break;
		case 5:
			next = new Panel(264, 11);
			break;
		case 6:
			if (PetsApp.gameMode == 2) {
				app.resetGame();
				AppBase.transitionFlag = 1;
				app.playSound(373);
			} else {
				app.showHelp();
			}
			break;
		}
		return next;
	}

	public static Scene createSubScreen(int id) {
		Screen2 next = null;
		switch (id) {
		case 1:
			next = new Panel(262, 123);
			break;
		case 2:
			next = new Panel(263, 10);
			break;
		case 3:
			next = new Screen(107);
			break;
		}
		return next;
	}

	/**
	 * remaining is read before applyChoice, so finishLevel runs only when the count was zero
	 * before this choice. This screen always closes, and null is returned so nothing new is shown.
	 */
	public final Scene commitChoice(int groupId) {
		PetsApp app;
		int remaining = (app = (PetsApp) AppBase.app).getRemaining();
		app.applyChoice(groupId);
		if (remaining == 0) {
			app.finishLevel();
		}
		((AppBase) app).closeScreen(this);
		return null;
	}

	public void onResize(int nw, int nh) {
	}

	public void onPointerRelease() {
	}

	/**
	 * bonusTwo is cleared here, not set like the others.
	 */
	public final void showHighlights() {
		if (bonusOne != null) {
			bonusOne.highlighted = true;
		}
		if (bonusTwo != null) {
			bonusTwo.highlighted = false;
		}
		if (bonusThree != null) {
			bonusThree.highlighted = true;
		}
		if (bonusFour != null) {
			bonusFour.highlighted = true;
		}
		if (bonusSix != null) {
			bonusSix.highlighted = true;
		}
		if (bonusFive != null) {
			bonusFive.highlighted = true;
		}
		if (bonusSeven != null) {
			bonusSeven.highlighted = true;
		}
		if (bonusEight != null) {
			bonusEight.highlighted = true;
		}
	}

	public final void hideHighlights() {
		if (bonusOne != null) {
			bonusOne.highlighted = false;
		}
		if (bonusTwo != null) {
			bonusTwo.highlighted = false;
		}
		if (bonusThree != null) {
			bonusThree.highlighted = false;
		}
		if (bonusFour != null) {
			bonusFour.highlighted = false;
		}
		if (bonusSix != null) {
			bonusSix.highlighted = false;
		}
		if (bonusFive != null) {
			bonusFive.highlighted = false;
		}
		if (bonusSeven != null) {
			bonusSeven.highlighted = false;
		}
		if (bonusEight != null) {
			bonusEight.highlighted = false;
		}
	}
}
