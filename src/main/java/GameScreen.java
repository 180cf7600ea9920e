/*
 * Canvas that reports a fixed 240 by 400 screen, forwards keys to GameApp and turns taps into menu
 * selections. A tap first goes to the top scene's onPointerPressed and is then matched against the
 * top Screen2. Taps below y 360 become soft key codes, and other taps are hit-tested against the
 * current Screen's sprites to pick an itemList entry, set the focus and start a 15-tick delay. The
 * static sprite slots are shared with Screen, whose handleEvent fills them as components arrive,
 * and visibility changes pause or resume the app.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas {
	public static long delayTicks;
	public static Sprite pendingTarget;
	public static boolean delayActive;
	public static GameScreen instance;
	/**
	 * itemA, itemB, itemC and the left and right slots are filled by Screen.handleEvent from
	 * component ids 10002, 10004 and 10005; the sided ones are filled only on screens 115, 118 and
	 * 121.
	 */
	public static Sprite itemA;
	public static Sprite itemB;
	public static Sprite itemC;
	public static Sprite rightC;
	public static Sprite leftC;
	public static Sprite rightA;
	public static Sprite leftA;
	public static Sprite rightB;
	public static Sprite leftB;
	public static Sprite activeLeft = new Sprite(), activeRight = new Sprite();

	public static boolean hasItem = false;
	public static boolean active = true;

	public GameScreen() {
		super(false);
		instance = this;
	}

	/**
	 * Writes the fixed width into GameApp.screenWidth on every call, so that field holds 240 after
	 * any query; getHeight does the same with 400.
	 */
	public final int getWidth() {
		GameApp.instance.screenWidth = 240;
		return GameApp.instance.screenWidth;
	}

	public final int getHeight() {
		GameApp.instance.screenHeight = 400;
		return GameApp.instance.screenHeight;
	}

	public final void pointerPressed(int x, int y) {
		// The top scene gets the tap only when no scene is waiting to be pushed and the top one is
		// not queued for removal.
		if (GameApp.instance.sceneStack.size > 0 && GameApp.instance.pendingScenes.size == 0) {
			SpriteLayer scene = (SpriteLayer) GameApp.instance.sceneStack.peek();
			if (GameApp.instance.removalQueue.indexOf(scene, 0) == -1) {
				scene.onPointerPressed(x, y);
			}
		}
		// fixed-point coordinates
		int nx = x << 12;
		int ny = y << 12;
		PetsApp app;
		Screen2.currentScreen = (Screen2) (app = (PetsApp) GameApp.instance).getTopScene();
		if (Screen2.currentScreen == null) {
			return;
		}
		int wy = ny >> 12;
		int wx = nx >> 12;
		// taps at the bottom of the screen act as soft keys
		if (wy > 360) {
			if (wx > 150) {
				GameApp.instance.keyPressed(-7);
			} else if (wx < 90) {
				GameApp.instance.keyPressed(-6);
			}
			return;
		}
		int screenId = GameApp.getScreenId();
		// On these screen ids Screen.current keeps its previous value; on any other id, a top
		// scene that is not a Screen ends the tap through the failed cast.
		if (screenId != 119 && screenId != 123 && screenId != 116 && screenId != 120 && screenId != 114 && screenId != 0) {
			try {
				Screen.current = (Screen) Screen2.currentScreen;
			} catch (Exception ex) {
				return;
			}
		}

		// In input mode 1 only sprites with ids 1 to 10 are tested, using the shifted tap plus the
		// screen's anchor. The chosen entry is the itemList member with the same id, and the tap
		// also sets inputMode back to 0.
		if (GameApp.inputMode == 1 && Screen.current != null) {
			int t1 = ny + Screen.current.anchorY;
			int t2 = nx + Screen.current.anchorX;
			for (int si = 0; si < Screen.current.sprites.size; si++) {
				if (Screen.current.sprites.items[si] == null) {
					continue;
				}
				Sprite slot = (Sprite) Screen.current.sprites.items[si];
				if (slot.id < 1 || slot.id > 10) {
					continue;
				}
				int pt = slot.id;
				if (t2 > slot.left && t1 > slot.top && t2 < slot.right && t1 < slot.bottom) {
					for (int ci = 0; ci < Screen.current.itemList.size; ci++) {
						if (Screen.current.itemList.items[ci] == null
								|| ((Sprite) Screen.current.itemList.items[ci]).id != pt) {
							continue;
						}
						GameApp.inputMode = 0;
						Screen.initState(slot);
						GameScreen.delayTicks = 15L;
						GameScreen.delayActive = true;
						Screen.current.selected = (Sprite) Screen.current.itemList.items[ci];
						Screen.current.updateMeters();
						return;
					}
				}
			}
		} else {
			// Otherwise each sprite with a non-zero actionId is tested, and idx counts list
			// entries whose actionId is lower than the hit sprite's. Example: entries with
			// actionIds 1, 2 and 3 and a hit on actionId 3 give idx 2, the third entry.
			int idx = 0;
			if (Screen.current == null) {
				return;
			}
			for (int si = 0; si < Screen.current.sprites.size; si++) {
				if (((Sprite) Screen.current.sprites.items[si]).actionId == 0) {
					continue;
				}
				Sprite slot = (Sprite) Screen.current.sprites.items[si];
				if (nx <= slot.left || ny <= slot.top || nx >= slot.right || ny >= slot.bottom) {
					continue;
				}
				for (int ci = 0; ci < Screen.current.itemList.size; ci++) {
					if (Screen.current.itemList.items[ci] == null
							|| Screen.current.sprites.items[si] == null) {
						continue;
					}
					Sprite item = (Sprite) Screen.current.itemList.items[ci];
					if (item.actionId < ((Sprite) Screen.current.sprites.items[si]).actionId) {
						idx++;
					}
				}
				if (Screen.current.itemList.items[idx] == null) {
					continue;
				}
				Screen.current.selected = (Sprite) Screen.current.itemList.items[idx];
				Screen.initState(slot);
				GameScreen.delayTicks = 15L;
				GameScreen.delayActive = true;
				GameScreen.pendingTarget = null;
				Screen.current.updateMeters();
				return;
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		if (GameApp.instance.sceneStack.size > 0 && GameApp.instance.pendingScenes.size == 0) {
			SpriteLayer scene = (SpriteLayer) GameApp.instance.sceneStack.peek();
			if (GameApp.instance.removalQueue.indexOf(scene, 0) == -1) {
				scene.onHide();
			}
		}
	}

	public final void keyPressed(int keyCode) {
		if (keyCode == -11) {
			return;
		}
		GameApp.instance.keyPressed(keyCode);
	}

	public final void keyReleased(int keyCode) {
		try {
			// Waits 10 ms before forwarding, which keyPressed does not do; key code -11 is dropped
			// by both.
			Thread.sleep(10L);
		} catch (Exception ex) {
		}
		if (keyCode == -11) {
			return;
		}
		GameApp.instance.keyReleased(keyCode);
	}

	public final Graphics getGraphics() {
		return super.getGraphics();
	}

	public final void hideNotify() {
		// Pause and resume are forwarded only while the app is not flagged so already.
		if (GameApp.instance != null && !GameApp.instance.paused) {
			GameApp.instance.pauseApp();
		}
	}

	public final void showNotify() {
		if (GameApp.instance != null && GameApp.instance.paused) {
			GameApp.instance.startApp();
		}
	}
}
