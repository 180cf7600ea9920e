import org.microemu.app.Headless;

/**
 * Starts PetsApp in MicroEmulator's headless host, as the emulator starts a MIDlet class, and
 * drives it through its canvas.
 */
public final class Host {
    private Host() {
    }

    /** Starts the game with a record store in memory and waits for its first scene to load. */
    public static PetsApp start() throws Exception {
        return start("memory");
    }

    /**
     * Ends the game running, if any, then starts it with the record store kind given ("file": in a
     * new home directory, kept across restarts) and waits for its first scene to load.
     */
    public static PetsApp start(String rms) throws Exception {
        if (GameApp.instance != null) {
            GameApp.instance.finished = true;
            waitUntil(() -> GameApp.instance == null);
        }
        System.setProperty("java.awt.headless", "true");
        if (rms.equals("file") && System.getProperty("pets.home") == null) {
            String home = java.nio.file.Files.createTempDirectory("pets").toString();
            System.setProperty("pets.home", home);
            System.setProperty("user.home", home);
        }
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "PetsApp"});
        waitUntil(() -> GameApp.instance != null && top() != null);
        settle();
        return (PetsApp) GameApp.instance;
    }

    /** Ends the game as its last scene leaving does, and starts it again on the same store. */
    public static PetsApp restart() throws Exception {
        return start("file");
    }

    public static SpriteLayer top() {
        return GameApp.instance.getTopScene();
    }

    /** Presses and releases a key, then waits until the game has taken it in and settled. */
    public static void key(int code) throws Exception {
        GameScreen.instance.keyPressed(code);
        GameScreen.instance.keyReleased(code);
        settle();
    }

    public static void tap(int x, int y) throws Exception {
        GameScreen.instance.pointerPressed(x, y);
        GameScreen.instance.pointerReleased(x, y);
        settle();
    }

    /** Waits until no key, scene change or load is pending, and the frame that ended it. */
    public static void settle() throws Exception {
        GameApp app = GameApp.instance;
        waitUntil(() -> app.pressedKeys == 0 && app.pendingScenes.size == 0 && app.removalQueue.size == 0
                && app.pendingAction == -1 && app.loadingScene == null);
        Thread.sleep(150);
    }

    public static void waitUntil(java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The sprite of a layout id in the top scene. */
    public static Sprite sprite(int id) {
        SpriteLayer scene = top();
        for (int i = 0; i < scene.sprites.size; i++) {
            if (((Sprite) scene.sprites.items[i]).id == id) {
                return (Sprite) scene.sprites.items[i];
            }
        }
        return null;
    }

    /** The text a panel shows. */
    public static String text(HudPanel panel) {
        byte[] text = panel.data != null || panel.enabled ? panel.data : panel.label;
        return text == null ? null : new String(text, 0, GameApp.stringLength(text));
    }
}
