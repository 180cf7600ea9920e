import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas that forwards pointer and key input to the app. The static fields hold components
 * recorded by Screen.onItemAdded, plus the drag state.
 */
public final class Registry extends GameCanvas {
	public static long timer;
	public static Component pendingItem;
	public static boolean dragging;
	public static Registry instance;
	public static Component itemA;
	public static Component itemB;
	public static Component itemC;
	public static Component itemD;
	public static Component itemE;
	public static Component itemF;
	public static Component itemG;
	public static Component itemH;
	public static Component itemI;

	public static boolean hasItem = false;
	public static boolean active = true;

	public Registry() {
		super(false);
		instance = this;
	}

	/**
	 * Always reports 240 by 400 and writes that size into the app, whatever the real display is.
	 */
	public final int getWidth() {
		AppBase.app.canvasWidth = 240;
		return AppBase.app.canvasWidth;
	}

	public final int getHeight() {
		AppBase.app.canvasHeight = 400;
		return AppBase.app.canvasHeight;
	}

	/**
	 * The top scene gets onResize only when no transition runs and the router returns -1. The
	 * soft-key and item hit tests below run either way.
	 */
	public final void pointerPressed(int x, int y) {
		if (AppBase.app.sceneStack.size > 0 && ((AppBase) AppBase.app).transitions.size == 0) {
			Scene scene = (Scene) AppBase.app.sceneStack.peek();
			if (AppBase.app.inputRouter.route(scene, 0) == -1) {
				scene.onResize(x, y);
			}
		}
		// fixed-point coordinates
		int nx = x << 12;
		int ny = y << 12;
		PetsApp app;
		Screen2.currentScreen = (Screen2) (app = (PetsApp) AppBase.app).getScreen();
		if (Screen2.currentScreen == null) {
			return;
		}
		// Shifting back restores the tap position; y 370 becomes 370 << 12 and returns to 370.
		int wy = ny >> 12;
		int wx = nx >> 12;
		// taps at the bottom of the screen act as soft keys
		if (wy > 360) {
			// Right of 150 sends key -7 and left of 90 sends -6. The middle band sends nothing but
			// still consumes the tap.
			if (wx > 150) {
				AppBase.app.keyDown(-7);
			} else if (wx < 90) {
				AppBase.app.keyDown(-6);
			}
			return;
		}
		int screenId = AppBase.getScreenId();
		// On the listed screen ids, Screen.current keeps its previous value. On any other screen,
		// a screen that is not a Screen fails the cast and the tap is dropped.
		if (screenId != 109 && screenId != 113 && screenId != 106 && screenId != 110 && screenId != 104 && screenId != 0) {
			try {
				Screen.current = (Screen) Screen2.currentScreen;
			} catch (Exception ex) {
				return;
			}
		}

		// With transitionFlag 1, the tap is offset by the screen position. Only slots of type 1 to
		// 10 are tested, and a hit selects the list entry of the same type.
		if (AppBase.transitionFlag == 1) {
			int t1 = ny + Screen.current.y;
			int t2 = nx + ((Component) Screen.current).x;
			for (int si = 0; si < ((Scene) Screen.current).components.size; si++) {
				if (((Scene) Screen.current).components.elements[si] == null) {
					continue;
				}
				Component slot = (Component) ((Scene) Screen.current).components.elements[si];
				if (slot.type < 1 || slot.type > 10) {
					continue;
				}
				int pt = slot.type;
				if (t2 > slot.left && t1 > slot.top && t2 < slot.right && t1 < slot.bottom) {
					for (int ci = 0; ci < Screen.current.itemList.size; ci++) {
						if (Screen.current.itemList.elements[ci] == null
								|| ((Component) Screen.current.itemList.elements[ci]).type != pt) {
							continue;
						}
						AppBase.transitionFlag = 0;
						Screen.initState(slot);
						Registry.timer = 15L;
						Registry.dragging = true;
						Screen.current.selected = (Component) Screen.current.itemList.elements[ci];
						Screen.current.updateMeters();
						return;
					}
				}
			}
		} else {
			// Here the tap is tested without the offset against grouped components. idx counts
			// list entries with a smaller group to find which entry to select.
			int idx = 0;
			if (Screen.current == null) {
				return;
			}
			for (int si = 0; si < ((Scene) Screen.current).components.size; si++) {
				if (((Component) ((Scene) Screen.current).components.elements[si]).group == 0) {
					continue;
				}
				Component slot = (Component) ((Scene) Screen.current).components.elements[si];
				if (nx <= slot.left || ny <= slot.top || nx >= slot.right || ny >= slot.bottom) {
					continue;
				}
				for (int ci = 0; ci < Screen.current.itemList.size; ci++) {
					if ((Component) Screen.current.itemList.elements[ci] == null
							|| (Component) ((Scene) Screen.current).components.elements[si] == null) {
						continue;
					}
					Component item = (Component) Screen.current.itemList.elements[ci];
					if (item.group < ((Component) ((Scene) Screen.current).components.elements[si]).group) {
						idx++;
					}
				}
				if ((Component) Screen.current.itemList.elements[idx] == null) {
					continue;
				}
				Screen.current.selected = (Component) Screen.current.itemList.elements[idx];
				Screen.initState(slot);
				Registry.timer = 15L;
				Registry.dragging = true;
				Registry.pendingItem = null;
				Screen.current.updateMeters();
				return;
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		if (AppBase.app.sceneStack.size > 0 && ((AppBase) AppBase.app).transitions.size == 0) {
			Scene scene = (Scene) AppBase.app.sceneStack.peek();
			if (AppBase.app.inputRouter.route(scene, 0) == -1) {
				scene.onPointerRelease();
			}
		}
	}

	public final void keyPressed(int keyCode) {
		// Key code -11 is dropped on both press and release.
		if (keyCode == -11) {
			return;
		}
		AppBase.app.keyDown(keyCode);
	}

	public final void keyReleased(int keyCode) {
		try {
			// Release is reported 10 ms after the event.
			Thread.sleep(10L);
		} catch (Exception ex) {
		}
		if (keyCode == -11) {
			return;
		}
		AppBase.app.keyUp(keyCode);
	}

	public final Graphics getGraphics() {
		return super.getGraphics();
	}

	public final void hideNotify() {
		// Pause and resume are forwarded only while the app is not flagged paused.
		if (AppBase.app != null && !AppBase.app.paused) {
			AppBase.app.pauseApp();
		}
	}

	public final void showNotify() {
		if (AppBase.app != null && !AppBase.app.paused) {
			AppBase.app.startApp();
		}
	}
}
