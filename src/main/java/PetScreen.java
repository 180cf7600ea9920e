/*
 * Drives a five-step pet screen: states 0 to 3 each pick one option from a small table row, and
 * state 4 passes keys and taps to an editable pet panel. handleEvent binds the laid-out sprites to
 * fields by id. Every change of state or selection goes through refreshWidgets, which sets
 * visibility and images and then sets pendingStep, so tickSprites builds the chosen feed and toy
 * sprites over the next two frames while update ignores input. loadStep prebuilds up to sixteen
 * grid sprites during loading. Confirming in state 4 copies the selections and pet data into the
 * app; load restores them and reopens at state 4.
 */
import javax.microedition.lcdui.Graphics;

public final class PetScreen extends Screen2 {

	/**
	 * Index into GameCallback.idListB for the item shown in state 4. Being static, it is shared by
	 * every instance and keeps its value when a new screen is created. The top and bottom panels
	 * move it within 0..35.
	 */
	public static int itemIndex = 0;

	public Button[] sideButtons = new Button[4];
	public Button[] tabButtons = new Button[4];

	/**
	 * Grid of prebuilt sprites whose row follows selectedIndex[0] and whose column follows
	 * selectedIndex[1]; refreshWidgets shows at most the one matching both. Cells stay null where
	 * the layout table gives a negative index.
	 */
	private Button[][] feedSprites = new Button[2][4];
	/**
	 * Same shape as feedSprites, but columns follow selectedIndex[3] and the visible sprite plays
	 * animation selectedIndex[2].
	 */
	private Button[][] toySprites = new Button[2][4];

	public Button leftPanel, rightPanel, topPanel, bottomPanel;
	public Button leftHint, rightHint, topHint, bottomHint;

	public Button homeTab, feedTab, feedTabHighlight, homeTabHighlight;

	public Button groomButton1, groomButton2, groomButton3;
	public Button playButton1, playButton2, playButton3;

	public Button groomHighlight1, groomHighlight2, groomHighlight3;
	public Button playHighlight1, playHighlight2, playHighlight3;

	public Button trainingBar;
	public Button trainingHighlight0, trainingHighlight1, trainingHighlight2, trainingHighlight3;

	public Button overlayHome, overlayFeed, overlayGroom, overlayPlay, overlayTraining, overlayMenu, overlayExtra;

	public Button progressBar;

	/**
	 * One button per state 0..4. Tapping one jumps straight to that state, and progressBar is
	 * moved onto the current state's button.
	 */
	public Button[] roomButtons = new Button[5];

	private HudPanel backdrop;
	private HudPanel petSprite;
	private HudPanel itemSprite;

	/**
	 * Centre of the sprite with id 100, computed in handleEvent; new grid sprites are placed
	 * relative to it.
	 */
	private int focusX;
	private int focusY;

	/**
	 * left, top, right and bottom of the sprite with id 101, in that order.
	 */
	private int[] savedBounds = new int[4];

	/**
	 * Current step, 0..4, clamped by stepForward and stepBack. refreshWidgets skips the layout
	 * lookup for state 4, and the option methods are only reached while state is below 4.
	 */
	public int state;
	/**
	 * 0 means idle, 1 means build the feed sprite on the next frame, and 2 means build the toy
	 * sprite on the next frame.
	 */
	private int pendingStep;
	/**
	 * Selected option for each of states 0..3. It is kept while other states are visited, so
	 * coming back restores the earlier choice.
	 */
	private int[] selectedIndex = new int[4];

	/**
	 * Copy of petSprite.data taken when leaving state 4. setPetActive feeds it back on re-entry,
	 * and load seeds it.
	 */
	private byte[] savedData;

	private HudPanel petView;
	private ShapeWidget petFace;

	/**
	 * Progress value passed back into super.loadStep during the first phase of loadStep.
	 */
	private int ticks;

	public PetScreen() {
		super(114);
	}

	/**
	 * Advances the selection for the current state with wrap-around. State 0 cycles 0..1 and state
	 * 2 cycles 0..2. States 1 and 3 cycle 0..3 and skip options whose layout entry is -1. Example:
	 * in state 1 at option 1, with entries 2 and 3 at -1, the loop tries 2, then 3, then settles
	 * on 0.
	 */
	private void selectNext() {
		int sel = selectedIndex[state];
		switch (state) {
		case 0:
			++sel;
			if (sel >= 2)
				sel = 0;
			break;
		case 1:
		case 3:
			do {
				++sel;
				if (sel >= 4)
					sel = 0;
			} while (GameCallback.layoutTable[state][sel][0] == -1);
			break;
		case 2:
			++sel;
			if (sel >= 3)
				sel = 0;
			break;
		}
		selectedIndex[state] = sel;
		refreshWidgets();
	}

	/**
	 * Mirror of selectNext. Wrapping below 0 lands on the last option (1, 3 or 2 depending on the
	 * state), and states 1 and 3 then skip -1 entries going backwards.
	 */
	private void selectPrev() {
		int sel = selectedIndex[state];
		switch (state) {
		case 0:
			--sel;
			if (sel < 0)
				sel = 1;
			break;
		case 1:
		case 3:
			do {
				--sel;
				if (sel < 0)
					sel = 3;
			} while (GameCallback.layoutTable[state][sel][0] == -1);
			break;
		case 2:
			--sel;
			if (sel < 0)
				sel = 2;
			break;
		}
		selectedIndex[state] = sel;
		refreshWidgets();
	}

	/**
	 * Used by taps, which pick an option directly without the -1 skip that selectNext and
	 * selectPrev apply.
	 */
	private void setSelection(int sel) {
		selectedIndex[state] = sel;
		refreshWidgets();
	}

	/**
	 * At state 4 nothing happens, so no refresh and no rebuild pass is scheduled.
	 */
	private void stepForward() {
		if (state < 4) {
			++state;
			refreshWidgets();
		}
	}

	private void stepBack() {
		if (state > 0) {
			// Leaving the pet step keeps a copy of its data, because refreshWidgets clears
			// petSprite.data in every other state.
			if (state == 4 && petSprite.data != null)
				savedData = GameApp.copyString(petSprite.data);
			--state;
			refreshWidgets();
		}
	}

	private void refreshWidgets() {
		// -1 means no pet image change. State 4 has no option row, so it keeps -1.
		int value = -1;
		if (state != 4)
			value = GameCallback.layoutTable[state][selectedIndex[state]][1];

		// An image is reloaded only when the wanted id differs from the cached frameId, so
		// repeated refreshes leave unchanged images alone.
		if (backdrop != null && ((Sprite) backdrop).frameId != GameCallback.idListA[state]) {
			backdrop.setImage(GameCallback.idListA[state]);
			((Sprite) backdrop).frameId = GameCallback.idListA[state];
		}
		if (itemSprite != null && ((Sprite) itemSprite).frameId != GameCallback.idListB[itemIndex]) {
			itemSprite.setImage(GameCallback.idListB[itemIndex]);
			((Sprite) itemSprite).frameId = GameCallback.idListB[itemIndex];
		}
		if (value > -1 && petSprite != null)
			petSprite.setImage(value);

		// Show only the grid sprites at the current selection. Unbuilt cells are still null and
		// are skipped until tickSprites or loadStep creates them.
		for (int row = 0; row < 2; row++) {
			for (int col = 0; col < 4; col++) {
				if (feedSprites[row][col] != null)
					((Sprite) feedSprites[row][col]).visible = row == selectedIndex[0] && col == selectedIndex[1];
				if (toySprites[row][col] != null)
					if (row == selectedIndex[0] && col == selectedIndex[3]) {
						((Sprite) toySprites[row][col]).visible = true;
						toySprites[row][col].setAnim(selectedIndex[2], 0, false);
					} else {
						((Sprite) toySprites[row][col]).visible = false;
					}
			}
		}

		// progressBar follows the room button of the current state and hides when that button was
		// never bound.
		if (progressBar != null)
			if (roomButtons[state] != null) {
				progressBar.setPosition(((Sprite) roomButtons[state]).anchorX, roomButtons[state].anchorY);
				((Sprite) progressBar).visible = true;
			} else {
				((Sprite) progressBar).visible = false;
			}

		// Side buttons 0 and 2 are always hidden here. Button 1 shows when a step back is
		// possible, and button 3 when a step forward is.
		if (sideButtons[0] != null)
			((Sprite) sideButtons[0]).visible = false;
		if (sideButtons[2] != null)
			((Sprite) sideButtons[2]).visible = false;
		if (itemSprite != null)
			((Sprite) itemSprite).visible = state == 4;
		// The four item panels show only in state 4. Their hints are reset, so a hint shown by a
		// tap does not outlive the refresh.
		if (leftPanel != null) {
			((Sprite) leftPanel).visible = state == 4;
			((Sprite) leftHint).visible = false;
		}
		if (rightPanel != null) {
			((Sprite) rightPanel).visible = state == 4;
			((Sprite) rightHint).visible = false;
		}
		if (topPanel != null) {
			((Sprite) topPanel).visible = state == 4;
			((Sprite) topHint).visible = false;
		}
		if (bottomPanel != null) {
			((Sprite) bottomPanel).visible = state == 4;
			((Sprite) bottomHint).visible = false;
		}
		// In state 0 the tab for the selected option shows together with its highlight; both pairs
		// hide in every other state.
		if (homeTab != null)
			((Sprite) homeTab).visible = state == 0 && selectedIndex[0] == 0;
		if (feedTab != null)
			((Sprite) feedTab).visible = state == 0 && selectedIndex[0] == 1;
		if (feedTabHighlight != null)
			((Sprite) feedTabHighlight).visible = state == 0 && selectedIndex[0] == 1;
		if (homeTabHighlight != null)
			((Sprite) homeTabHighlight).visible = state == 0 && selectedIndex[0] == 0;

		// Groom and play buttons show for the options that are not selected, and the matching
		// highlights below show for the selected one. In its state, each option therefore shows
		// exactly one of the two.
		if (groomButton1 != null)
			((Sprite) groomButton1).visible = state == 1 && selectedIndex[1] != 0;
		if (groomButton2 != null)
			((Sprite) groomButton2).visible = state == 1 && selectedIndex[1] != 1;
		if (groomButton3 != null)
			((Sprite) groomButton3).visible = state == 1 && selectedIndex[1] != 2;

		if (playButton1 != null)
			((Sprite) playButton1).visible = state == 2 && selectedIndex[2] != 0;
		if (playButton2 != null)
			((Sprite) playButton2).visible = state == 2 && selectedIndex[2] != 1;
		if (playButton3 != null)
			((Sprite) playButton3).visible = state == 2 && selectedIndex[2] != 2;

		if (groomHighlight1 != null)
			((Sprite) groomHighlight1).visible = state == 1 && selectedIndex[1] == 0;
		if (groomHighlight2 != null)
			((Sprite) groomHighlight2).visible = state == 1 && selectedIndex[1] == 1;
		if (groomHighlight3 != null)
			((Sprite) groomHighlight3).visible = state == 1 && selectedIndex[1] == 2;

		if (playHighlight1 != null)
			((Sprite) playHighlight1).visible = state == 2 && selectedIndex[2] == 0;
		if (playHighlight2 != null)
			((Sprite) playHighlight2).visible = state == 2 && selectedIndex[2] == 1;
		if (playHighlight3 != null)
			((Sprite) playHighlight3).visible = state == 2 && selectedIndex[2] == 2;

		// trainingBar shows for the whole of state 3, with one of four highlights over the
		// selected quarter that onPointerPressed hit-tests.
		if (trainingBar != null)
			((Sprite) trainingBar).visible = state == 3;
		if (trainingHighlight0 != null)
			((Sprite) trainingHighlight0).visible = state == 3 && selectedIndex[3] == 0;
		if (trainingHighlight1 != null)
			((Sprite) trainingHighlight1).visible = state == 3 && selectedIndex[3] == 1;
		if (trainingHighlight2 != null)
			((Sprite) trainingHighlight2).visible = state == 3 && selectedIndex[3] == 2;
		if (trainingHighlight3 != null)
			((Sprite) trainingHighlight3).visible = state == 3 && selectedIndex[3] == 3;

		if (sideButtons[1] != null)
			((Sprite) sideButtons[1]).visible = state > 0;
		if (sideButtons[3] != null)
			((Sprite) sideButtons[3]).visible = state < 4;

		if (state == 4)
			setPetActive(true);
		else
			setPetActive(false);

		// Pet data lives only in state 4; stepBack and room taps copy it to savedData before
		// reaching this point.
		if (state != 4)
			petSprite.data = null;
		// The selected feed and toy sprites are built by tickSprites over the next two frames.
		// update ignores input until then.
		pendingStep = 1;
	}

	/**
	 * Creates the feed sprite for one grid cell once; later calls find the cell non-null and do
	 * nothing. Its frame comes from layoutTable[1][col][0] and its animation from
	 * layoutTable[0][row][0]. A negative value in either leaves the cell null.
	 */
	private final void buildFeedSprite(int row, int col) {
		Button sprite = null;
		if (feedSprites[row][col] == null) {
			int feedIdx = GameCallback.layoutTable[1][col][0];
			int rowIdx = GameCallback.layoutTable[0][row][0];
			if (feedIdx < 0 || rowIdx < 0)
				return;
			sprite = new Button();
			sprite.frameIndex = feedIdx;
			sprite.setAnimation(rowIdx);
			addSprite(sprite);
			sprite.setAnim(2, 0, false);
			// Placed at the centre captured from sprite 100, with a fixed 24576 added on y, so
			// that sprite must be bound before any build.
			sprite.setPosition(focusX, 24576 + focusY);
			feedSprites[row][col] = sprite;
		}
	}

	/**
	 * Follows the same pattern as buildFeedSprite, taking the frame from layoutTable[3] and the
	 * animation from layoutTable[2]. It starts on animation selectedIndex[2] at frame 5, and
	 * refreshWidgets calls setAnim again when the selection changes.
	 */
	private final void buildToySprite(int row, int col) {
		Button sprite = null;
		if (toySprites[row][col] == null) {
			int toyIdx = GameCallback.layoutTable[3][col][0];
			int rowIdx = GameCallback.layoutTable[2][row][0];
			if (toyIdx < 0 || rowIdx < 0)
				return;
			sprite = new Button();
			sprite.frameIndex = toyIdx;
			sprite.setAnimation(rowIdx);
			addSprite(sprite);
			sprite.setAnim(selectedIndex[2], 0, false);
			sprite.setPosition(focusX, 24576 + focusY);
			sprite.setFrame(5);
			toySprites[row][col] = sprite;
		}
	}

	/**
	 * Turning the panel on gives it a fixed colour, limits and a capacity of 10, and reloads
	 * savedData into it. Turning it off clears its flags and hides petView and petFace. Turning it
	 * on does not show petView, and paint hides petView again while the panel's count is 0.
	 */
	private final void setPetActive(boolean active) {
		if (active) {
			if (petSprite != null) {
				petSprite.enabled = true;
				petSprite.color = 16777215;
				petSprite.dirty = true;
				petSprite.busy = true;
				petSprite.locked = true;
				petSprite.index = 0;
				petSprite.limitHigh = 19852;
				petSprite.limitLow = 19852;
				petSprite.maxItems = 10;
				petSprite.setData(savedData, true);
				// Re-applies the count through setCount only when it is positive after setData.
				if (petSprite.getCount() > 0)
					petSprite.setCount(petSprite.getCount());
			}
		} else {
			if (petSprite != null) {
				petSprite.enabled = false;
				petSprite.dirty = false;
				petSprite.busy = false;
				petSprite.locked = false;
			}
			if (petView != null)
				((Sprite) petView).visible = false;
			if (petFace != null)
				((Sprite) petFace).visible = false;
		}
	}

	/**
	 * Called for each sprite as the screen is built. It binds the sprite to a field by id, applies
	 * per-id setup, and always passes the sprite on to super.handleEvent.
	 */
	public final boolean handleEvent(Sprite sprite) {
		if (sprite != null) {
			int id = sprite.id;
			// These three ids are published through GameScreen's static fields rather than kept
			// here.
			if (sprite.id == 10002)
				GameScreen.itemA = sprite;
			if (sprite.id == 10004)
				GameScreen.itemC = sprite;
			if (sprite.id == 10005)
				GameScreen.itemB = sprite;
			switch (id) {
			case 100: {
				// Centre found by averaging opposite edges with a right shift; for example, left
				// 100 and right 300 give 200.
				this.focusX = sprite.left + sprite.right >> 1;
				this.focusY = sprite.top + sprite.bottom >> 1;
				ShapeWidget shape = (ShapeWidget) sprite;
				Sprite s = (Sprite) shape;
				shape.style = 5;
				s.setFrame(s.frameCount - 1);
				break;
			}
			case 101: {
				this.savedBounds[0] = sprite.left;
				this.savedBounds[1] = sprite.top;
				this.savedBounds[2] = sprite.right;
				this.savedBounds[3] = sprite.bottom;
				ShapeWidget shape;
				shape = (ShapeWidget) sprite;
				shape.style = 5;
				break;
			}
			case 102: {
				ShapeWidget shape;
				shape = (ShapeWidget) sprite;
				shape.style = 5;
				break;
			}
			case 103:
				break;
			case 200: {
				HudPanel hud;
				hud = (HudPanel) sprite;
				hud.setImage(268);
				break;
			}
			case 201:
				this.backdrop = (HudPanel) sprite;
				break;
			case 202:
				this.petSprite = (HudPanel) sprite;
				break;
			case 203:
				this.itemSprite = (HudPanel) sprite;
				break;
			case 300:
			case 301:
			case 302:
			case 303:
				// Ids 300..303 map to sideButtons[0..3] by subtracting the base id, in the same
				// way that 310..314 map to roomButtons[0..4].
				sideButtons[id - 300] = (Button) sprite;
				break;
			case 304:
				this.progressBar = (Button) sprite;
				break;
			case 310:
			case 311:
			case 312:
			case 313:
			case 314:
				roomButtons[id - 310] = (Button) sprite;
				break;
			case 325:
				this.homeTab = (Button) sprite;
				break;
			case 326:
				this.feedTab = (Button) sprite;
				break;
			case 327:
				this.groomButton1 = (Button) sprite;
				break;
			case 328:
				this.groomButton2 = (Button) sprite;
				break;
			case 329:
				this.groomButton3 = (Button) sprite;
				break;
			case 330:
				this.playButton1 = (Button) sprite;
				break;
			case 331:
				this.playButton2 = (Button) sprite;
				break;
			case 332:
				this.playButton3 = (Button) sprite;
				break;
			case 333:
				this.trainingBar = (Button) sprite;
				break;
			case 338:
				this.leftPanel = (Button) sprite;
				break;
			case 339:
				this.rightPanel = (Button) sprite;
				break;
			case 340:
				this.topPanel = (Button) sprite;
				break;
			case 341:
				this.bottomPanel = (Button) sprite;
				break;
			case 3001:
				this.petView = (HudPanel) sprite;
				((Sprite) this.petView).visible = false;
				break;
			case 3002:
				this.petFace = (ShapeWidget) sprite;
				this.petFace.style = 2;
				((Sprite) this.petFace).visible = false;
				break;
			case 10300:
			case 10301:
			case 10302:
			case 10303: {
				// Tab buttons are stored hidden, and onHide hides them again.
				int i = id - 10300;
				this.tabButtons[i] = (Button) sprite;
				((Sprite) this.tabButtons[i]).visible = false;
				break;
			}
			case 10325:
				this.feedTabHighlight = (Button) sprite;
				break;
			case 10326:
				this.homeTabHighlight = (Button) sprite;
				break;
			case 10327:
				this.groomHighlight1 = (Button) sprite;
				break;
			case 10328:
				this.groomHighlight2 = (Button) sprite;
				break;
			case 10329:
				this.groomHighlight3 = (Button) sprite;
				break;
			case 10330:
				this.playHighlight1 = (Button) sprite;
				break;
			case 10331:
				this.playHighlight2 = (Button) sprite;
				break;
			case 10332:
				this.playHighlight3 = (Button) sprite;
				break;
			case 10333:
				this.trainingHighlight0 = (Button) sprite;
				break;
			case 10338:
				this.leftHint = (Button) sprite;
				((Sprite) this.leftHint).visible = false;
				break;
			case 10339:
				this.rightHint = (Button) sprite;
				((Sprite) this.rightHint).visible = false;
				break;
			case 10340:
				this.topHint = (Button) sprite;
				((Sprite) this.topHint).visible = false;
				break;
			case 10341:
				this.bottomHint = (Button) sprite;
				((Sprite) this.bottomHint).visible = false;
				break;
			case 11333:
				this.trainingHighlight1 = (Button) sprite;
				break;
			case 12333:
				this.trainingHighlight2 = (Button) sprite;
				break;
			case 13333:
				this.trainingHighlight3 = (Button) sprite;
				break;
			default:
				// Ids 30320 to 30329 are hidden and locked on arrival without being stored.
				if (30320 <= id && id < 30330) {
					sprite.visible = false;
					sprite.locked = true;
				}
				break;
			}
			// Overlay ids are matched after the switch, so they first pass through its default
			// branch. showHints and hideHints toggle all of them together.
			if (sprite.id == 20000)
				this.overlayHome = (Button) sprite;
			if (sprite.id == 20010)
				this.overlayFeed = (Button) sprite;
			if (sprite.id == 20012)
				this.overlayGroom = (Button) sprite;
			if (sprite.id == 20011)
				this.overlayPlay = (Button) sprite;
			if (sprite.id == 20013)
				this.overlayTraining = (Button) sprite;
			if (sprite.id == 20014)
				this.overlayMenu = (Button) sprite;
			if (sprite.id == 20016)
				this.overlayExtra = (Button) sprite;
		}
		return super.handleEvent(sprite);
	}

	public final void tickSprites(int ticksDelta) {
		// Overlays shown by onUncovered are hidden again on every frame, so they last only until
		// the first frame.
		hideHints();
		// the selected feed and toy sprites are built on two consecutive frames
		if (pendingStep != 0)
			if (pendingStep == 1) {
				buildFeedSprite(selectedIndex[0], selectedIndex[1]);
				pendingStep++;
			} else if (pendingStep == 2) {
				buildToySprite(selectedIndex[0], selectedIndex[3]);
				// updateSprites runs once per rebuild pass, after both builds.
				updateSprites();
				pendingStep = 0;
			}
		super.tickSprites(ticksDelta);
	}

	public final void onUncovered() {
		super.onUncovered();
		showHints();
	}

	/**
	 * Reads the pressed-key mask once per frame and checks key groups in this order: back,
	 * confirm, previous step, next step, then previous or next option.
	 */
	public final void update() {
		PetsApp app;
		int keys = (app = (PetsApp) GameApp.instance).pressedKeys;
		boolean proceed = true;
		// Ignore input while tickSprites is still building the selected sprites.
		if (pendingStep != 0)
			return;
		// In state 4 the keys go to the pet panel first. A back key is kept for the panel while
		// the panel holds a positive count, and bit 262144 is passed on as 131072 alone.
		if (state == 4 && petSprite != null) {
			if ((keys & 393216) != 0 && petSprite.getCount() > 0)
				proceed = false;
			if ((keys & 262144) != 0)
				petSprite.applyKeys(131072);
			else
				petSprite.applyKeys(keys);
			if (petView != null)
				app.applyPet(petSprite, petView);
			// Clearing the low ten bits means only the upper part of each later mask can still act
			// in state 4; for example, 0x1004 reduces to 0x1000, and 589856 reduces to 589824.
			keys &= 0xFFFFFC00;
		}
		if (proceed && (keys & 393216) != 0) {
			// Back from the first step leaves the screen: scenes are cleared, pendingAction is set
			// to 0, and super.update is skipped.
			if (state == 0) {
				app.clearScenes();
				app.pendingAction = 0;
				return;
			}
			stepBack();
		}
		if ((keys & 589856) != 0) {
			if (state == 4) {
				byte[] data = null;
				if (state == 4)
					data = petSprite.data;
				else
					data = savedData;
				// With empty pet data, a Camera scene is pushed instead of leaving, and state
				// stays at 4.
				if (data == null || GameApp.stringLength(data) <= 0) {
					Camera camera;
					(camera = new Camera(161, 161, null)).setTarget(13, -1);
					camera.targetX = 13;
					camera.targetY = -1;
					app.pushScene(camera);
					return;
				}
				// Hand the selections and a copy of the pet data to the app before switching to
				// pending action 2. load reads them back on return.
				for (int slot = 0; slot < 4; slot++)
					app.savedIndices[slot] = selectedIndex[slot];
				app.savedBytes = GameApp.copyString(data);
				// Any previous copy is dropped, and the two selection slots are reset to 0 before
				// the pending action changes.
				if (app.savedCopy != null)
					app.savedCopy = null;
				for (int slot = 0; slot < 2; slot++)
					app.savedSelection[slot] = 0;
				app.clearScenes();
				app.pendingAction = 2;
				return;
			}
			stepForward();
		} else if ((keys & 0x1004) != 0) {
			stepBack();
		} else if ((keys & 0x2100) != 0) {
			stepForward();
		} else if (state != 4) {
			if ((keys & 0x4010) != 0)
				selectPrev();
			else if ((keys & 0x8040) != 0)
				selectNext();
		}
		super.update();
	}

	/**
	 * When the app holds saved pet data from an earlier confirm, the screen reopens at state 4
	 * with those selections; otherwise it keeps its field defaults. refreshWidgets runs in both
	 * cases, so widgets match before super.load.
	 */
	public final int load() {
		PetsApp app;
		if ((app = (PetsApp) GameApp.instance).savedBytes != null) {
			this.savedData = GameApp.copyString(app.savedBytes);
			for (int slot = 0; slot < 4; slot++)
				this.selectedIndex[slot] = app.savedIndices[slot];
			this.state = 4;
		}
		refreshWidgets();
		return super.load();
	}

	/**
	 * Loading has two phases. Progress 0 keeps calling super.loadStep with ticks until ticks
	 * reaches 100, then returns 9. From 9 onwards, each call adds 10 (capped at 100) and builds
	 * the grid sprites whose index falls in the matching slice of 0..15.
	 */
	public final int loadStep(int progress) {
		int result = progress;
		switch (progress) {
		case 0:
			this.ticks = super.loadStep(this.ticks);
			if (this.ticks >= 100)
				result = 9;
			break;
		default:
			result = progress + 10;
			if (result > 100)
				result = 100;
			// Maps progress 9..99 onto indices 0..15. For example, progress 9 to 19 gives 0 to 1
			// and builds index 0, and progress 19 to 29 gives 1 to 3. Consecutive slices share
			// edges, and repeated builds are no-ops anyway.
			int startIdx = (progress - 9) * 15 / 90;
			int endIdx = (result - 9) * 15 / 90;
			// The last slice, progress 99 to 100, computes 15 to 15, so the end is forced to 16
			// and index 15 still gets built.
			if (startIdx + 1 >= 16)
				endIdx = 16;
			for (int idx = startIdx; idx < endIdx; idx++) {
				// Indices 0..7 fill toySprites rows 0 and 1, and indices 8..15 fill feedSprites
				// rows 0 and 1, with four columns each.
				int row = idx / 4;
				int col = idx % 4;
				if (row >= 2) {
					row -= 2;
					buildFeedSprite(row, col);
				} else {
					buildToySprite(row, col);
				}
			}
			break;

		}
		return result;
	}

	/**
	 * The app paints its layer first, and super's overlay draws on top of it.
	 */
	public final void paintOverlay(Graphics graphics, int progress) {
		((PetsApp) GameApp.instance).paintApp(graphics, progress);
		super.paintOverlay(graphics, progress);
	}

	public final void paint(Graphics graphics) {
		// petView is hidden whenever the pet panel is missing or empty. petFace then copies
		// petView's visibility right before drawing.
		if (petView != null) {
			if (petSprite == null || petSprite.count == 0)
				((Sprite) petView).visible = false;
			if (petFace != null)
				((Sprite) petFace).visible = ((Sprite) petView).visible;
		}
		super.paint(graphics);
	}

	/**
	 * Hit-tests a tap against widgets in priority order and acts on the first match: room buttons,
	 * side buttons, the state-4 panels, then the option widgets of the current state. Every test
	 * uses strict inequalities, so a tap exactly on an edge misses.
	 */
	public final void onPointerPressed(int x, int y) {
		// screen coordinates to the widgets' fixed-point space
		int px = x << 12;
		int py = y << 12;
		PetsApp app = (PetsApp) GameApp.instance;
		int index;
		// index ends at 5 when no room button contains the tap.
		for (index = 0; index <= 4; index++) {
			Sprite le;
			if (px > (le = this.roomButtons[index]).left && py > le.top && px < le.right && py < le.bottom)
				break;
		}
		if (index != 5) {
			if (state == 4 && petSprite.data != null)
				savedData = GameApp.copyString(petSprite.data);
			state = index;
			refreshWidgets();
			return;
		}
		// Side buttons are tested with a margin of their own width and height on every side. A tap
		// there is absorbed here without any action.
		Sprite le = this.sideButtons[3];
		if (state != 4 && px > le.left - le.width && py > le.top - le.height && px < le.right + le.width
				&& py < le.bottom + le.height)
			return;
		if (state > 0)
			le = this.sideButtons[1];
		if (px > le.left - le.width && py > le.top - le.height && px < le.right + le.width
				&& py < le.bottom + le.height)
			return;
		// Panels accept taps from one height above to one height below their box, while the
		// horizontal range is exact.
		le = this.leftPanel;
		if (state == 4 && px > le.left && py > le.top - le.height && px < le.right && py < le.bottom + le.height) {
			if (state == 4 && petSprite != null) {
				if (leftHint != null)
					((Sprite) leftHint).visible = true;
				// The left and right panels send action 131072 or action 2, with the current item,
				// to the pet panel and mirror the result into petView.
				petSprite.applyAction(131072, itemIndex);
				if (petView != null)
					app.applyPet(petSprite, petView);
			}
			return;
		}
		le = this.rightPanel;
		if (state == 4 && px > le.left && py > le.top - le.height && px < le.right && py < le.bottom + le.height) {
			if (state == 4 && petSprite != null) {
				if (rightHint != null)
					((Sprite) rightHint).visible = true;
				petSprite.applyAction(2, itemIndex);
				if (petView != null)
					app.applyPet(petSprite, petView);
			}
			return;
		}
		le = this.topPanel;
		if (state == 4 && px > le.left && py > le.top - le.height && px < le.right && py < le.bottom + le.height) {
			if (topHint != null)
				((Sprite) topHint).visible = true;
			// itemIndex stays within 0..35, the 36 entries of idListB.
			if (itemIndex > 0) {
				--itemIndex;
				this.itemSprite.setImage(GameCallback.idListB[itemIndex]);
				((Sprite) this.itemSprite).frameId = GameCallback.idListB[itemIndex];
			}
			return;
		}
		le = this.bottomPanel;
		if (state == 4 && px > le.left && py > le.top - le.height && px < le.right && py < le.bottom + le.height) {
			if (bottomHint != null)
				((Sprite) bottomHint).visible = true;
			// The bottom panel steps forward and stops at 35, the last entry.
			if (itemIndex < 35) {
				++itemIndex;
				this.itemSprite.setImage(GameCallback.idListB[itemIndex]);
				((Sprite) this.itemSprite).frameId = GameCallback.idListB[itemIndex];
			}
			return;
		}
		le = this.homeTab;
		if (state == 0 && px > le.left && py > le.top - le.height && px < le.right && py < le.bottom + le.height) {
			setSelection(0);
			return;
		}
		le = this.feedTab;
		// feedTab's hit box also reaches one width to its left.
		if (state == 0 && px > le.left - le.width && py > le.top - le.height && px < le.right
				&& py < le.bottom + le.height) {
			setSelection(1);
			return;
		}
		le = this.groomButton1;
		if (state == 1 && px > le.left && py > le.top - le.height && px < le.right && py < le.bottom + le.height) {
			setSelection(0);
			return;
		}
		le = this.groomButton2;
		if (state == 1 && px > le.left && py > le.top - le.height && px < le.right && py < le.bottom + le.height) {
			setSelection(1);
			return;
		}
		le = this.groomButton3;
		if (state == 1 && px > le.left && py > le.top - le.height && px < le.right && py < le.bottom + le.height) {
			setSelection(2);
			return;
		}
		le = this.playButton1;
		if (state == 2 && px > le.left && py > le.top - le.height && px < le.right && py < le.bottom + le.height) {
			setSelection(0);
			return;
		}
		le = this.playButton2;
		if (state == 2 && px > le.left && py > le.top - le.height && px < le.right && py < le.bottom + le.height) {
			setSelection(1);
			return;
		}
		le = this.playButton3;
		if (state == 2 && px > le.left && py > le.top - le.height && px < le.right && py < le.bottom + le.height) {
			setSelection(2);
			return;
		}
		le = this.trainingBar;
		if (state == 3) {
			// trainingBar is split into four quarters by integer division of its width. For
			// example, left 0 and width 400 give 0..100, 100..200, 200..300 and 300 to right,
			// selecting options 0 to 3.
			if (px > le.left && py > le.top - le.height && px < le.left + le.width / 4 && py < le.bottom + le.height) {
				setSelection(0);
				return;
			}
			if (px > le.left + le.width / 4 && py > le.top - le.height && px < le.left + le.width / 2
					&& py < le.bottom + le.height) {
				setSelection(1);
				return;
			}
			if (px > le.left + le.width / 2 && py > le.top - le.height && px < le.left + le.width / 4 * 3
					&& py < le.bottom + le.height) {
				setSelection(2);
				return;
			}
			if (px > le.left + le.width / 4 * 3 && py > le.top - le.height && px < le.right
					&& py < le.bottom + le.height) {
				setSelection(3);
				return;
			}
		}
	}

	/**
	 * Resets the tap hints and tab buttons when the screen is hidden; other widgets keep their
	 * state.
	 */
	public final void onHide() {
		if (rightHint != null)
			((Sprite) rightHint).visible = false;
		if (leftHint != null)
			((Sprite) leftHint).visible = false;
		if (topHint != null)
			((Sprite) topHint).visible = false;
		if (bottomHint != null)
			((Sprite) bottomHint).visible = false;
		for (int i = 0; i < 4; i++)
			if (tabButtons[i] != null)
				((Sprite) tabButtons[i]).visible = false;
	}

	/**
	 * Sets all seven overlay buttons visible. hideHints is its exact opposite.
	 */
	private void showHints() {
		if (this.overlayHome != null)
			((Sprite) this.overlayHome).visible = true;
		if (this.overlayFeed != null)
			((Sprite) this.overlayFeed).visible = true;
		if (this.overlayGroom != null)
			((Sprite) this.overlayGroom).visible = true;
		if (this.overlayPlay != null)
			((Sprite) this.overlayPlay).visible = true;
		if (this.overlayMenu != null)
			((Sprite) this.overlayMenu).visible = true;
		if (this.overlayTraining != null)
			((Sprite) this.overlayTraining).visible = true;
		if (this.overlayExtra != null) {
			((Sprite) this.overlayExtra).visible = true;
		}
	}

	private void hideHints() {
		if (this.overlayHome != null)
			((Sprite) this.overlayHome).visible = false;
		if (this.overlayFeed != null)
			((Sprite) this.overlayFeed).visible = false;
		if (this.overlayGroom != null)
			((Sprite) this.overlayGroom).visible = false;
		if (this.overlayPlay != null)
			((Sprite) this.overlayPlay).visible = false;
		if (this.overlayMenu != null)
			((Sprite) this.overlayMenu).visible = false;
		if (this.overlayTraining != null)
			((Sprite) this.overlayTraining).visible = false;
		if (this.overlayExtra != null) {
			((Sprite) this.overlayExtra).visible = false;
		}
	}


}
