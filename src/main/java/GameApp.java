import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * GameApp is the engine backbone: it owns the main loop, manages the stack of
 * {@link SpriteLayer} scenes, coordinates incremental scene loading, and
 * provides static helpers that every screen can call.
 *
 * <p>Fixed-point values use 12 fractional bits (1.0 = 4096).</p>
 */
public abstract class GameApp extends MIDlet
        implements Runnable, GameCallback {

    // -----------------------------------------------------------------
    // Static state
    // -----------------------------------------------------------------

    public static int nextScreenId = 0;

    /** Identifier of the current screen, returned by {@link #getScreenId()}. */
    public static int screenId = 0;

    public boolean inGame = false;

    public static int inputMode = 0;

    public static int lastInput;

    public static Settings settings;

    /** Remaining frames of the blinking frame drawn around {@link #focusSprite}. */
    public static int fadeStep = 0;

    public static Sprite focusSprite = null;

    public static boolean platformBusy = true;

    /** True while the slide.png overlay is shown (canvas wider than tall). */
    public static boolean showingSplash = false;

    /** Cached splash image. */
    public static Image splashImage = null;

    // -----------------------------------------------------------------
    // Shared random number generator
    // -----------------------------------------------------------------
    private Random random = new Random();

    // -----------------------------------------------------------------
    // Engine state
    // -----------------------------------------------------------------

    public boolean started;
    public boolean finished;
    public ObjectList sceneStack = new ObjectList();
    public SpriteLayer loadingScene;
    /**
     * 0 to 100 while loading, and negative when the load failed.
     */
    public int loadProgress;
    /**
     * -1 means no action. Any other value makes updateScenes call resetState once.
     */
    public int pendingAction = -1;
    public ObjectList pendingScenes = new ObjectList();
    public ObjectList removalQueue = new ObjectList();
    /**
     * Bits of keys currently held: set on press, cleared on release.
     */
    public int keyState;
    /**
     * Presses since the last consumed tick. Cleared by updateScenes and scheduleRemoval, never by
     * a release.
     */
    public int pressedKeys;
    public boolean needsRedraw = true;
    public boolean skipFrame;
    public Menu mainMenu;
    public byte[][] strings;
    public int[] resourceSizes;
    public boolean paused;
    public PlayerManager playerManager;
    public byte[][] textBuffers = new byte[11][];
    public int screenWidth;
    public int screenHeight;
    public boolean showFps;
    public boolean showMemory;
    public boolean canVibrate = false;

    // -----------------------------------------------------------------
    // Singleton and display
    // -----------------------------------------------------------------

    /** Process-wide singleton. Set in startApp(), cleared on exit. */
    public static GameApp instance;

    /** Off-screen graphics of the canvas. */
    public static Graphics graphics;

    /** The single canvas this app renders into (created in startApp). */
    private GameScreen canvas = null;

    /** Background thread running run(). */
    private Thread gameThread = null;

    // -----------------------------------------------------------------
    // Timing and debugging
    // -----------------------------------------------------------------

    /** Milliseconds elapsed since the previous frame. */
    public int frameTime = 0;

    /** Wall-clock timestamp (ms) of the last frame tick. */
    private long lastFrameTime = 0;

    /** When true, engine progress is logged to System.err. */
    public boolean debugLog = false;

    /** True while a sprite is drawn at its mirrored position. */
    public boolean drawingSprite = false;

    /** Elapsed milliseconds of the most recent paint cycle (for FPS counter). */
    public long fpsFrameTime;

    // -----------------------------------------------------------------
    // Accessors
    // -----------------------------------------------------------------

    /** Returns the current screen ID. */
    public static int getScreenId() {
        return screenId;
    }

    // -----------------------------------------------------------------
    // Math utilities
    // -----------------------------------------------------------------

    public static int min(int a, int b) {
        if (a < b) return a;
        return b;
    }

    public static int abs(int a) {
        // Integer.MIN_VALUE negates to itself, so abs returns it unchanged and negative.
        if (a < 0) return -a;
        return a;
    }

    // -----------------------------------------------------------------
    // Fixed-point arithmetic helpers
    // All values use 12 fractional bits: value × 4096 = fixed-point
    // -----------------------------------------------------------------

    /**
     * Multiplies two fixed-point numbers.
     *
     * @param a fixed-point value
     * @param b fixed-point value
     * @return (a × b) >> 12
     */
    public static final int fixedMul(int a, int b) {
        // Widened to long so the product cannot overflow before the shift. For example 6144 (1.5)
        // times 8192 (2.0) gives 12288 (3.0). The shift rounds negative results toward minus
        // infinity.
        return (int) ((long) a * b >> 12);
    }

    /**
     * Divides two fixed-point numbers.
     *
     * @param num fixed-point numerator
     * @param den fixed-point denominator
     * @return (num << 12) / den
     */
    public static final int fixedDiv(int num, int den) {
        // Example: 4096 (1.0) divided by 8192 (2.0) gives 2048 (0.5). A den of 0 throws
        // ArithmeticException.
        return (int) (((long) num << 12) / den);
    }

    /**
     * Square root of a fixed-point value, computed bit by bit.
     * The 22 iterations append 12 zero bits, so the result keeps 12 fractional bits.
     *
     * @param n non-negative fixed-point value
     * @return fixed-point square root of n
     */
    public static int fixedSqrt(int n) {
        // Example: 16384 (4.0) gives 8192 (2.0), and 4096 (1.0) gives 4096.
        int result = 0;
        int remainder = 0;
        int work = n;
        int i = 21;
        do {
            // Each pass brings the next two bits of work into remainder and decides one result
            // bit. The first 16 passes consume the 32 input bits, and the last 6 shift in zeros.
            remainder = (remainder << 2) | (work >> 30 & 3);
            work <<= 2;
            result <<= 1;
            int delta = (result << 1) + 1;
            // Compared as unsigned so that a remainder or delta reaching bit 31 is not taken as
            // negative.
            if ((remainder & 0xFFFFFFFFL) >= (delta & 0xFFFFFFFFL)) {
                remainder -= delta;
                result++;
            }
        } while (i-- != 0);
        return result;
    }

    /**
     * Normalizes a 3-component fixed-point vector to unit length.
     * Writes the result into {@code out} (left untouched when the length is
     * 0 or 1.0) and returns the original magnitude.
     *
     * @param out  destination array of 3 elements (fixed-point unit vector)
     * @param v    source vector (fixed-point, arbitrary length)
     * @return the original vector's magnitude in fixed-point
     */
    public static int normalize(int[] out, int[] v) {
        // This is the squared length. The three terms must sum below 2^31, which means a length
        // under about 724.0.
        int mag = (int) ((long) v[0] * v[0] >> 12)
                 + (int) ((long) v[1] * v[1] >> 12)
                 + (int) ((long) v[2] * v[2] >> 12);
        // A squared length of 1.0 means a length of 1.0, and the root of 0 is 0, so in both
        // skipped cases the returned value already equals the magnitude.
        if (mag != 0 && mag != 4096) { // 4096 = 1.0
            mag = fixedSqrt(mag);
            int inv = fixedDiv(4096, mag); // 1 / mag
            // Example: v = (3.0, 4.0, 0) = (12288, 16384, 0) gives a squared length of 102400
            // (25.0), mag 20480 (5.0), inv 819 and out (2457, 3276, 0), about (0.6, 0.8, 0).
            // Truncation makes the result slightly shorter than 1.0.
            out[0] = (int) ((long) v[0] * inv >> 12);
            out[1] = (int) ((long) v[1] * inv >> 12);
            out[2] = (int) ((long) v[2] * inv >> 12);
        }
        return mag;
    }

    /**
     * Returns the next pseudo-random integer from the shared {@link Random}.
     */
    public static int nextRandom() {
        // Returns any int, negative included, and needs instance to be set.
        return instance.random.nextInt();
    }

    public static GameApp getInstance() {
        return instance;
    }

    /** Returns the canvas' off-screen graphics. */
    public static Graphics getGraphics() {
        return graphics;
    }

    /**
     * Returns the scene currently on top of the stack, or {@code null} if the
     * stack is empty.
     */
    public final SpriteLayer getTopScene() {
        if (this.sceneStack.size > 0) {
            return (SpriteLayer) this.sceneStack.peek();
        } else {
            return null;
        }
    }

    /**
     * Queues a scene to be pushed onto the stack on a later update tick.
     */
    public final void pushScene(SpriteLayer scene) {
        // The scene reaches the stack only when updateScenes finds no removal queued and no scene
        // loading. Pushes are not de-duplicated.
        this.pendingScenes.add(scene);
    }

    /**
     * Queues a scene for removal on a later update tick (once only) and
     * clears the pressed keys.
     */
    public final void scheduleRemoval(SpriteLayer scene) {
        if (this.removalQueue.indexOf(scene) == -1) {
            this.removalQueue.add(scene);
        }
        // Clearing pressedKeys keeps presses made before the removal from reaching the scene that
        // ends up on top.
        this.pressedKeys = 0;
    }

    /**
     * Queues every stacked and pending scene for removal and drops the
     * pending pushes and the loading scene.
     * Stacked scenes are marked for removal from top to bottom.
     */
    public final void clearScenes() {
        // Every stacked scene is queued, including the loading one. While they are removed in
        // turn, no scene left on top gets onUncovered, because that scene is itself queued.
        int i = this.sceneStack.size;
        while (i-- > 0) {
            Object scene = this.sceneStack.items[i];
            if (this.removalQueue.indexOf(scene) == -1) {
                this.removalQueue.add(scene);
            }
        }
        // Pending scenes are queued too, so they get clearAll even though they never reached the
        // stack.
        int j = this.pendingScenes.size;
        while (j-- > 0) {
            Object scene = this.pendingScenes.items[j];
            if (this.removalQueue.indexOf(scene) == -1) {
                this.removalQueue.add(scene);
            }
        }
        // Once the queue drains with no pushes and no pending action, updateScenes ends the app.
        // Push the next scene after this call, because a push made before it is dropped here.
        this.pendingScenes.clear();
        this.loadingScene = null;
    }

    // -----------------------------------------------------------------
    // Byte / string utilities
    // -----------------------------------------------------------------

    public static Image loadImage(int resourceId) {
        // Only the low 12 bits name the file, as in readResource. A failed load returns null.
        String path = "/" + (resourceId & 4095);
        Image image = null;

        try {
            image = Image.createImage(path);
        } catch (Exception e) {
        }

        return image;
    }

    /**
     * Reads a compiled string table from the MIDlet JAR and builds the
     * internal strings[] index. The table starts with the last index as a
     * little-endian int, followed by null-terminated strings.
     *
     * @param resourceId resource ID of the string table
     */
    public final void loadStringTable(int resourceId) {
        if (resourceId >= 0) {
            byte[] data;
            // A table shorter than the 4-byte header leaves strings unchanged.
            if ((data = readResource(resourceId)) != null && data.length >= 4) {
                int offset = 4;
                int count = 0;
                // The header holds the last index, not the count, so the bytes 02 00 00 00 give
                // three entries.
                count = count | data[0] & 255;
                count |= (data[1] & 255) << 8;
                count |= (data[2] & 255) << 16;
                count |= (data[3] & 255) << 24;
                this.strings = new byte[count + 1][];

                // Every entry, including the last, must end with a 0 byte.
                for (int index = 0; index <= count; ++index) {
                    int end;
                    // find the terminating 0
                    for (end = offset; end < data.length && data[end] != 0; ++end) {
                    }

                    // Each stored entry keeps its 0 terminator, as getString and copyString
                    // require.
                    int length = end - offset + 1;
                    this.strings[index] = new byte[length];

                    for (int k = 0; k < length; ++k) {
                        this.strings[index][k] = data[offset + k];
                    }

                    offset += length;
                }

            }
        }
    }
    public static byte[] getString(int index) {
        // Returns a copy, so callers may change it. An index out of range gives null, and strings
        // must be loaded first.
        return index >= 0 && index < instance.strings.length
                ? copyString(instance.strings[index])
                : null;
    }

    /**
     * Returns the app version as bytes, or null if the MIDlet has no
     * version property.
     */
    public static byte[] getVersion() {
        String ver = ((MIDlet) instance).getAppProperty("MIDlet-Version");
        // Unlike the other byte strings here, this one has no 0 terminator and uses the platform
        // default encoding.
        return ver != null ? ver.getBytes() : null;
    }

    // -----------------------------------------------------------------
    // Resource / allocation helpers
    // -----------------------------------------------------------------

    /**
     * Reads a resource file from the MIDlet JAR into a freshly-allocated
     * byte array sized from resourceSizes. The resource ID is masked to
     * 12 bits to form a file path under "/".
     *
     * @param resourceId resource ID
     * @return byte array filled with file contents, or null if the size
     *         table is unavailable
     */
    public static byte[] readResource(int resourceId) {
        // Example: id 4101 reads "/5".
        int index = resourceId & 4095; // keep lower 12 bits as file name
        if (instance.resourceSizes == null) {
            return null;
        } else {
            String path = "/" + index;
            // The size comes from resourceSizes, not from the stream, so the table must list every
            // id used. A missing resource leaves the array zero-filled instead of returning null.
            byte[] data = new byte[instance.resourceSizes[index]];

            try {
                InputStream stream;
                new DataInputStream(stream = instance.getClass().getResourceAsStream(path)).readFully(data);
                stream.close();
            } catch (Exception e) {
            }

            return data;
        }
    }

    /**
     * Allocates a zero-filled byte array.
     *
     * @param count number of elements
     * @return newly allocated zeroed array
     */
    public static byte[] newByteArray(int count) {
        return new byte[count];
    }

    /** Returns the position of the first 0 byte in {@code s}, or 0 if {@code s} is null. */
    public static int stringLength(byte[] s) {
        int i = 0;
        // s must contain a 0 byte.
        if (s != null) {
            while (s[i] != 0) i++;
        }
        return i;
    }

    /**
     * Converts an integer to a null-terminated byte string.
     *
     * @param value integer to convert
     * @return null-terminated byte array representing the integer in decimal
     */
    public static byte[] intToBytes(int value) {
        byte[] result = null;
        int digits = 0;
        int power = 1;
        int v = value;

        if (v < 0) {
            digits++;
            v = -v;
        }
        // digits counts the sign plus the decimal digits. Example: -305 gives digits 4 and the
        // array "-305" plus a terminator.
        while (v / power != 0) {
            power *= 10;
            digits++;
        }

        int startIdx;
        // Only a value of 0 leaves digits at 0.
        if (digits == 0) {
            result = newByteArray(2);
            result[0] = 48; // '0'
            result[1] = 0;  // null terminator
        } else {
            result = newByteArray(digits + 1);
            startIdx = 0;
            if (value < 0) {
                result[0] = 45; // '-'
                startIdx = 1;
                value = -value;
            }
            int pos = digits;
            while (--pos >= startIdx) {
                // value - 10 * (value / 10) is value % 10.
                result[pos] = (byte)('0' + (value - 10 * (value / 10)));
                value /= 10;
            }
            result[digits] = 0; // null terminator
        }
        return result;
    }

    /** Returns a copy of a null-terminated byte string. */
    public static byte[] copyString(byte[] src) {
        // src must be non-null and 0-terminated. The copy holds exactly the text plus its
        // terminator.
        byte[] result = null;
        int len = 0;
        while (src[len] != 0) len++;
        result = newByteArray(len + 1);
        int i = 0;
        while (src[i] != 0) {
            result[i] = src[i];
            i++;
        }
        result[i] = 0; // null terminator
        return result;
    }

    /**
     * Formats a template string by replacing %1 to %9 with the contents
     * of the corresponding args entry.
     *
     * @param template null-terminated template string
     * @param args     replacement strings
     * @param argCount number of replacement strings to use (clamped to 0..9)
     * @return formatted string, or null if template is null
     */
    public static byte[] formatString(byte[] template, byte[][] args, int argCount) {
        byte[] result = null;
        int argLen = 0;
        // A negative argCount turns every placeholder into literal text.
        if (argCount < 0) argCount = 0;
        if (argCount > 9) argCount = 9; // max 9 placeholders

        if (template != null) {
            // First pass: compute output length
            int i = 0;
            while (template[i] != 0) {
                // A '%' is a placeholder only if the next byte is a digit from '1' up to argCount.
                // Any other pair, such as "%0" or a digit past argCount, is copied literally.
                if (template[i] == 37 && template[i + 1] != 0) { // '%' + digit
                    int idx = template[i + 1] - 49; // '1' → 0
                    if (0 <= idx && idx < argCount) { // within range
                        // A null args entry counts as length 0, so its placeholder is dropped from
                        // the output.
                        argLen += stringLength(args[idx]);
                        // This pass skips only the '%' and then counts the digit as one more byte,
                        // while the copy pass skips both. The array can therefore be longer than
                        // the text; the bytes after the terminator stay 0, so callers must stop at
                        // the terminator.
                        i++;
                        continue; // step past the '%'
                    }
                }
                argLen++;
                i++;
            }

            // Second pass: copy into result buffer
            result = newByteArray(argLen + 1);
            int outIdx = 0;
            i = 0;
            while (template[i] != 0) {
                if (template[i] == 37 && template[i + 1] != 0) {
                    int idx = template[i + 1] - 49;
                    if (0 <= idx && idx < argCount) {
                        int slen = stringLength(args[idx]);
                        for (int p = 0; p < slen; p++) { // copy replacement
                            result[outIdx++] = args[idx][p];
                        }
                        i += 2; // skip past '%' + digit
                        continue;
                    }
                }
                result[outIdx++] = template[i];
                i++;
            }
            result[outIdx] = 0;
        }
        return result;
    }

    // -----------------------------------------------------------------
    // Byte-order helpers
    // -----------------------------------------------------------------

    /** Writes a 32-bit integer into {@code buf} at {@code offset} in big-endian order. */
    public static void writeInt(int value, byte[] buf, int offset) {
        offset += 4;
        for (int i = 0; i < 4; i++) {
            // Writes from offset+3 back to offset, so the high byte lands at offset, where readInt
            // expects it.
            buf[--offset] = (byte) (value & 0xFF);
            value >>= 8;
        }
    }

    /** Reads a 32-bit big-endian integer from {@code buf} at the given offset. */
    public static int readInt(byte[] buf, int offset) {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result = (result << 8) | buf[offset++] & 0xFF;
        }
        return result;
    }

    /** Reads a 32-bit little-endian integer from {@code buf} at the given offset. */
    public static int readIntLittle(byte[] buf, int offset) {
        int result = 0;
        offset += 4;
        for (int i = 0; i < 4; i++) {
            // Example: bytes 78 56 34 12 read as 0x12345678.
            result = (result << 8) | buf[--offset] & 0xFF;
        }
        return result;
    }

    /** Reads a 16-bit little-endian integer from {@code buf} at the given offset. */
    public static int readShortLittle(byte[] buf, int offset) {
        int result = 0;
        offset += 2;
        for (int i = 0; i < 2; i++) {
            // Masking keeps the result unsigned, in 0..65535, so bytes FF FF give 65535, not -1.
            result = (result << 8) | buf[--offset] & 0xFF;
        }
        return result;
    }

    // -----------------------------------------------------------------
    // Platform URL helper
    // -----------------------------------------------------------------

    /**
     * Opens a URL via the MIDlet platform request mechanism.
     * Clears {@link #platformBusy}; for a non-null URL it then calls
     * saveState() and restoreState() and ends the app, whether or not the
     * request succeeded.
     *
     * @param url URL to open, or null for no request
     */
    public final void openUrl(String url) {
        // instance must be a PetsApp.
        PetsApp app = (PetsApp) instance;
        // Cleared even when url is null.
        platformBusy = false;
        if (url != null) {
            try {
                ((MIDlet) this).platformRequest(url);
                app.saveState();
                app.restoreState();
                // finished ends the run loop after the current frame, and the app is then
                // destroyed. The state is saved whether or not the platform accepted the request.
                this.finished = true;
            } catch (Exception e) {
                app.saveState();
                app.restoreState();
                this.finished = true;
            }
            app.saveState();
            app.restoreState();
            this.finished = true;
        }
    }

    /** Paints all layers and flushes the canvas without updating scenes. */
    public final void flushCanvas() {
        // Does not call updateScenes, so the picture shows the stack as it is. run calls this on
        // every loop while the splash is shown.
        paintScenes(getGraphics());
        ((GameCanvas) this.canvas).flushGraphics();
    }

    // -----------------------------------------------------------------
    // Abstract methods — implemented by game-specific subclasses
    // -----------------------------------------------------------------

    /**
     * Called once from the game thread before the main loop starts.
     *
     * @return non-zero to start the main loop; 0 aborts and triggers shutdown.
     */
    public abstract int initGame();

    /**
     * Called from the update loop when a pending action is set.
     */
    public abstract void resetState();

    /**
     * Called once in startApp() after the canvas is created and first
     * flushed, before the game thread starts.
     */
    public abstract void loadResources();

    // -----------------------------------------------------------------
    // MIDlet lifecycle
    // -----------------------------------------------------------------

    /**
     * On first launch: sets up the canvas, the PlayerManager, resources and the
     * game thread. On resume: forwards to {@link #resumePlay()}.
     */
    public void startApp() {
        // started turns later startApp calls, after a pause, into a plain clearing of the paused
        // flag.
        if (!this.started) {
            this.started = true;
            // instance must be set first, because static helpers used by loadResources and the
            // game thread read it.
            instance = this;

            this.canvas = new GameScreen();
            Display.getDisplay((MIDlet) this).setCurrent(this.canvas);
            this.playerManager = new PlayerManager();

            // Read Fullscreen / ScreenHeight / ScreenWidth from application properties
            String fsProp = ((MIDlet) this).getAppProperty("Fullscreen");
            if (fsProp != null) {
                ((Canvas) this.canvas).setFullScreenMode(Integer.parseInt(fsProp) == 1);
            } else {
                ((Canvas) this.canvas).setFullScreenMode(true);
            }
            // Taken after the mode is set, because a change of mode may replace the off-screen buffer.
            graphics = this.canvas.getGraphics();
            String heightProp = ((MIDlet) this).getAppProperty("ScreenHeight");
            if (heightProp != null) {
                // Properties override the canvas size. Both values are read once here and are not
                // updated on rotation.
                this.screenHeight = Integer.parseInt(heightProp);
            } else {
                this.screenHeight = this.canvas.getHeight();
            }
            String widthProp = ((MIDlet) this).getAppProperty("ScreenWidth");
            if (widthProp != null) {
                this.screenWidth = Integer.parseInt(widthProp);
            } else {
                this.screenWidth = this.canvas.getWidth();
            }

            // Paints once before resources load. With an empty stack only the orientation check
            // and the splash can draw.
            this.flushCanvas();
            // loadResources runs before the game thread starts, so initGame can rely on it.
            this.loadResources();

            this.gameThread = new Thread(this);
            this.gameThread.start();
        } else {
            this.resumePlay();
        }
    }

    /**
     * Does nothing.
     *
     * @param unconditional true if the destroy operation is forced
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    /**
     * Called when the device suspends the MIDlet.
     * Suspends the engine, notifies every stacked scene, drains the removal
     * queue and runs the garbage collector.
     */
    public void pauseApp() {
        // suspendScene sets paused first, so run skips update and paint while scenes are notified.
        this.suspendScene();
        for (int i = this.sceneStack.size; --i >= 0;) {
            SpriteLayer scene = (SpriteLayer) this.sceneStack.items[i];
            if (scene != null) {
                // Every stacked scene gets onPause, from top to bottom.
                scene.onPause();
            }
        }
        while (this.removalQueue.size > 0) {
            // Each call removes exactly one queued scene, because the removal branch takes
            // priority, so this loop ends. The 0 elapsed time is not used by that branch.
            this.updateScenes(0);
        }
        System.gc();
    }

    // -----------------------------------------------------------------
    // Main game loop — runs on its own Thread
    // -----------------------------------------------------------------

    /**
     * Main game loop. Runs on a separate thread for the lifetime of the app.
     *
     * <p>Each iteration:</p>
     * <ol>
     *   <li>Sleeps to maintain target FPS.</li>
     *   <li>Advances scene logic and sprites via {@link #updateScenes(int)}.</li>
     *   <li>Feeds the same elapsed time to the {@link PlayerManager}.</li>
     *   <li>Calls {@link #paintScenes(Graphics)}.</li>
     *   <li>Optionally draws FPS and memory overlay counters.</li>
     *   <li>Flushes the off-screen buffer via {@link GameScreen#flushGraphics()}.</li>
     * </ol>
     */
    public void run() {
        long lastFrameMs = 0L; // start of the paint, for the FPS counter
        this.lastFrameTime = System.currentTimeMillis();

        try {
            // initGame runs on the game thread, after loadResources has run in startApp.
            if (this.initGame() == 0) {
                this.finished = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.finished = true;
        }

        while (!this.finished) {
            // Keep the splash overlay on screen
            if (showingSplash) {
                flushCanvas();
            }

            // Yield CPU and throttle to ~15 FPS (65 ms per frame)
            Thread.yield();
            // 65 ms per frame caps the loop at about 15 frames per second. The condition is
            // checked again after each sleep, so an interrupted sleep still waits out the frame.
            while (System.currentTimeMillis() - this.lastFrameTime < 65L) {
                try {
                    Thread.sleep(65L - System.currentTimeMillis() + this.lastFrameTime);
                } catch (Exception e) {
                }
            }

            // Any exception inside a frame is swallowed, so one failing frame does not stop the
            // loop.
            try {
                // Compute elapsed time and reset frame timer
                this.frameTime = (int)(System.currentTimeMillis() - this.lastFrameTime);
                this.lastFrameTime = System.currentTimeMillis();

                // Advance scene logic and PlayerManager time (only while not paused)
                if (this.started && !this.paused) {
                    this.updateScenes(this.frameTime);
                    this.playerManager.countDown(this.frameTime);
                }

                // Paint the scene and measure frame render time
                if (this.showFps) {
                    lastFrameMs = System.currentTimeMillis();
                }
                // While paused nothing is painted or flushed, so the last frame stays on screen.
                if (!this.paused) {
                    paintScenes(graphics);

                    // Overlay FPS counter (top-left 20×20 box)
                    if (this.showFps) {
                        // The counter shows 1000 divided by the paint time alone, not by the frame
                        // period. A 20 ms paint shows 50 even at 15 frames per second, and a paint
                        // under 1 ms shows 0.
                        this.fpsFrameTime = System.currentTimeMillis() - lastFrameMs;
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 20, 20);
                        graphics.setColor(0xFFFFFF);
                        String fpsText = Integer.toString((int)(this.fpsFrameTime != 0L
                                ? 1000 / (int)this.fpsFrameTime : 0));
                        graphics.drawString(fpsText, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }

                    // Overlay free-memory counter (top-right 80×20 box)
                    if (this.showMemory) {
                        // Uses screenWidth, which may come from the application property rather
                        // than the canvas.
                        int boxWidth = this.screenWidth - 80;
                        int freeMemory = (int) Runtime.getRuntime().freeMemory();
                        graphics.setColor(0);
                        graphics.fillRect(boxWidth, 0, 80, 20);
                        graphics.setColor(0xFFFFFF);
                        String memText = Integer.toString(freeMemory);
                        // Anchor 24 is TOP|RIGHT, so the number ends at the right edge inside the
                        // 80-pixel box.
                        graphics.drawString(memText, this.screenWidth, 0, 24);
                    }

                    // Swap the off-screen buffer to the display
                    ((GameCanvas)this.canvas).flushGraphics();
                }
            } catch (Exception e) {
            }
        }

        try {
            // Runs on the game thread after the loop. instance is cleared last, so static helpers
            // that read it fail after this.
            instance.destroyApp(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((MIDlet)instance).notifyDestroyed();
        instance = null;
    }

    // -----------------------------------------------------------------
    // Pause / resume
    // -----------------------------------------------------------------

    /**
     * Marks the engine as paused and calls {@link SpriteLayer#onCovered()}
     * on the top scene. Any exception ends the app.
     */
    public void suspendScene() {
        // paused is set before onCovered, so the loop stops ticking even if onCovered throws. Any
        // exception ends the app.
        this.paused = true;
        try {
            if (this.sceneStack.size > 0) {
                SpriteLayer scene = (SpriteLayer) this.sceneStack.peek();
                scene.onCovered();
            }
        } catch (Exception e) {
            if (this.debugLog) {
                System.err.println("### app: " + e.toString() + " thrown from GameApp.onSuspend()");
            }
            this.finished = true;
        }
    }

    /** Clears the paused flag and lets the engine tick again. */
    public void resumePlay() {
        this.paused = false;
    }

    // -----------------------------------------------------------------
    // Key event dispatch
    // -----------------------------------------------------------------

    /**
     * Handles a key-press event from {@link GameScreen}.
     *
     * <p>Maps raw key codes to game-state bits. When no scene push is pending
     * and the top scene is not queued for removal, returns
     * {@link SpriteLayer#isModal()}.</p>
     *
     * @param key raw key code from the MIDP {@code keyPressed} callback
     * @return the modal flag, or false if the event is not forwarded
     */
    public final boolean keyPressed(int key) {
        // Briefly flash the soft-key sprite of screens 115, 118 and 121
        int siteId;
        // Blocks the calling thread for 100 ms while the sprite shows pressed. On screens other
        // than 115, 118 and 121, the sprite chosen the last time is used.
        if (key == -7) {
            siteId = getScreenId();
            if (siteId == 115) GameScreen.activeLeft = GameScreen.leftA;
            if (siteId == 118) GameScreen.activeLeft = GameScreen.leftB;
            if (siteId == 121) GameScreen.activeLeft = GameScreen.leftC;
            GameScreen.activeLeft.visible = true;
            try { Thread.sleep(100L); } catch (Exception e) {}
            GameScreen.activeLeft.visible = false;
        }
        if (key == -6) {
            siteId = getScreenId();
            if (siteId == 115) GameScreen.activeRight = GameScreen.rightA;
            if (siteId == 118) GameScreen.activeRight = GameScreen.rightB;
            if (siteId == 121) GameScreen.activeRight = GameScreen.rightC;
            GameScreen.activeRight.visible = true;
            try { Thread.sleep(100L); } catch (Exception e) {}
            GameScreen.activeRight.visible = false;
        }

        // Key code to bit mapping
        switch (key) {
            // Each key sets the same bit in keyState (held keys) and pressedKeys (presses since
            // the last tick). Digits 0 to 9 use bits 0 to 9, '*' uses 1024 and '#' uses 2048.
            case 35: // '#'
                this.keyState |= 2048;
                this.pressedKeys |= 2048;
                break;
            case 42: // '*'
                this.keyState |= 1024;
                this.pressedKeys |= 1024;
                break;
            case 48: // '0'
                this.keyState |= 1;
                this.pressedKeys |= 1;
                break;
            case 49: // '1'
                this.keyState |= 2;
                this.pressedKeys |= 2;
                break;
            case 50: // '2'
                this.keyState |= 4;
                this.pressedKeys |= 4;
                break;
            case 51: // '3'
                this.keyState |= 8;
                this.pressedKeys |= 8;
                break;
            case 52: // '4'
                this.keyState |= 16;
                this.pressedKeys |= 16;
                break;
            case 53: // '5'
                this.keyState |= 32;
                this.pressedKeys |= 32;
                break;
            case 54: // '6'
                this.keyState |= 64;
                this.pressedKeys |= 64;
                break;
            case 55: // '7'
                this.keyState |= 128;
                this.pressedKeys |= 128;
                break;
            case 56: // '8'
                this.keyState |= 256;
                this.pressedKeys |= 256;
                break;
            case 57: // '9'
                this.keyState |= 512;
                this.pressedKeys |= 512;
                break;
            default:
                // Codes -6, -7, 6 and -8 are checked before game actions, so they never reach
                // getGameAction.
                if (key == -6) {
                    this.keyState |= 524288;
                    this.pressedKeys |= 524288;
                } else if (key == -7) {
                    this.keyState |= 262144;
                    this.pressedKeys |= 262144;
                } else if (key == 6) {
                    this.keyState |= 8192;
                    this.pressedKeys |= 8192;
                } else if (key == -8) {
                    this.keyState |= 131072;
                    this.pressedKeys |= 131072;
                } else if ((siteId = ((Canvas) this.canvas).getGameAction(key)) != 0) {
                    switch (siteId) {
                        case 1:
                            this.keyState |= 4096;
                            this.pressedKeys |= 4096;
                            break;
                        case 2:
                            this.keyState |= 16384;
                            this.pressedKeys |= 16384;
                            break;
                        case 3:
                        case 4:
                        case 7:
                        default:
                            break;
                        case 5:
                            this.keyState |= 32768;
                            this.pressedKeys |= 32768;
                            break;
                        case 6:
                            this.keyState |= 8192;
                            this.pressedKeys |= 8192;
                            break;
                        case 8:
                            this.keyState |= 65536;
                            this.pressedKeys |= 65536;
                    }
                }
        }

        // Forward only if no scene push is pending and the top scene is not queued for removal
        if (this.sceneStack.size > 0 && this.pendingScenes.size == 0) {
            SpriteLayer top = (SpriteLayer) this.sceneStack.peek();
            if (this.removalQueue.indexOf(top, 0) == -1) {
                // The flag comes from the static SpriteLayer.isModal(), not from the top scene
                // itself.
                return SpriteLayer.isModal();
            }
        }
        return false;
    }

    /**
     * Handles a key-release event from {@link GameScreen}.
     *
     * @param key raw key code from the MIDP {@code keyReleased} callback
     * @return true if the top scene is blocking (captured input)
     */
    public final boolean keyReleased(int key) {
        // Key code to bit mapping
        switch (key) {
            // Release clears only keyState. pressedKeys keeps the press until updateScenes
            // consumes it.
            case 35: // '#'
                this.keyState &= -2049;
                break;
            case 42: // '*'
                this.keyState &= -1025;
                break;
            case 48: // '0'
                this.keyState &= -2;
                break;
            case 49: // '1'
                this.keyState &= -3;
                break;
            case 50: // '2'
                this.keyState &= -5;
                break;
            case 51: // '3'
                this.keyState &= -9;
                break;
            case 52: // '4'
                this.keyState &= -17;
                break;
            case 53: // '5'
                this.keyState &= -33;
                break;
            case 54: // '6'
                this.keyState &= -65;
                break;
            case 55: // '7'
                this.keyState &= -129;
                break;
            case 56: // '8'
                this.keyState &= -257;
                break;
            case 57: // '9'
                this.keyState &= -513;
                break;
            default:
                // Code -6 clears bit 524288, -7 and 7 clear bit 262144, 6 clears 8192 and -8
                // clears 131072, and other codes go through getGameAction as in keyPressed.
                if (key != -6) {
                    if (key != -7 && key != 7) {
                        if (key == 6) {
                            this.keyState &= -8193;
                        } else if (key == -8) {
                            this.keyState &= -131073;
                        } else {
                            int gameAction;
                            if ((gameAction = ((Canvas) this.canvas).getGameAction(key)) != 0) {
                                switch (gameAction) {
                                    case 1:
                                        this.keyState &= -4097;
                                        break;
                                    case 2:
                                        this.keyState &= -16385;
                                        break;
                                    case 3:
                                    case 4:
                                    case 7:
                                    default:
                                        break;
                                    case 5:
                                        this.keyState &= -32769;
                                        break;
                                    case 6:
                                        this.keyState &= -8193;
                                        break;
                                    case 8:
                                        this.keyState &= -65537;
                                }
                            }
                        }
                    } else {
                        this.keyState &= -262145;
                    }
                } else {
                    this.keyState &= -524289;
                }
        }

        // Clear pressed flags on the top scene (sprite pressed state)
        if (this.sceneStack.size > 0) {
            SpriteLayer top = (SpriteLayer) this.sceneStack.peek();

            // Scene-specific pressed-state cleanup (119 = GameLevel,
            // 116 = LevelSelectScene, 123 = PetSelectScreen)
            if (inputMode == 1) {
                // no specific sprites to clear
            } else if (getScreenId() == 119) { // GameLevel
                GameLevel lvl = (GameLevel) top;
                // levelType 2 uses sideA and sideB, 3 and 4 use centerA and centerB, and 16 uses
                // the first two top and bottom sprites. Other types clear nothing.
                if (GameLevel.levelType == 2) {
                    if (lvl.sideA != null) lvl.sideA.visible = false;
                    if (lvl.sideB != null) lvl.sideB.visible = false;
                } else if (GameLevel.levelType != 3 && GameLevel.levelType != 4) {
                    if (GameLevel.levelType == 16) {
                        if (lvl.topSprites[0] != null) lvl.topSprites[0].visible = false;
                        if (lvl.bottomSprites[0] != null) lvl.bottomSprites[0].visible = false;
                        if (lvl.topSprites[1] != null) lvl.topSprites[1].visible = false;
                        if (lvl.bottomSprites[1] != null) lvl.bottomSprites[1].visible = false;
                    }
                } else {
                    if (lvl.centerA != null) lvl.centerA.visible = false;
                    if (lvl.centerB != null) lvl.centerB.visible = false;
                }
            } else if (getScreenId() == 116) { // LevelSelectScene
                LevelSelectScene lss = (LevelSelectScene) top;
                if (lss.activeSprite != null) lss.activeSprite.visible = false;
                if (lss.fallbackSprite != null) lss.fallbackSprite.visible = false;
            } else if (getScreenId() == 123) { // PetSelectScreen
                PetSelectScreen pss = (PetSelectScreen) top;
                if (pss.prevButton != null) pss.prevButton.visible = false;
                if (pss.nextButton != null) pss.nextButton.visible = false;
                if (pss.minusButton != null) pss.minusButton.visible = false;
                if (pss.plusButton != null) pss.plusButton.visible = false;
            }

            if (this.removalQueue.indexOf(top, 0) == -1) {
                // Unlike keyPressed, this asks the top scene itself through isBlocking.
                return top.isBlocking();
            }
        }
        return false;
    }

    // -----------------------------------------------------------------
    // Per-frame update — called from run() every tick
    // -----------------------------------------------------------------

    /**
     * Processes one frame of game logic.
     *
     * <p>Decision tree (in priority order):</p>
     * <ol>
     *   <li>If scenes are queued for removal → remove the next one and notify
     *       the scene left on top.</li>
     *   <li>Else if scenes are queued for push → call {@code onCovered} on the
     *       current top scene, push the new scene and mark it as loading.</li>
     *   <li>Else if a pending action is set → call {@link #resetState()}.</li>
     *   <li>Else if there is an active scene → either continue loading
     *       (if {@link #loadingScene} is set) or call {@link SpriteLayer#update()}
     *       for pressed keys plus tick all sprites via {@link SpriteLayer#tickSprites(int)}.</li>
     * </ol>
     *
     * <p>Returns a status code:</p>
     * <ul>
     *   <li>-1 = loading failed or the loaded scene reported a non-zero state</li>
     *   <li>0 = normal frame</li>
     *   <li>1 = a queued scene was removed</li>
     *   <li>2 = a pending scene was pushed and starts loading</li>
     * </ul>
     *
     * @param elapsed milliseconds since the last call (for delta-time physics)
     */
    public int updateScenes(int elapsed) {
        SpriteLayer scene; // assigned per branch below
        boolean canPaint = true; // when true, pressedKeys is reset before returning
        int result;

        // ── Branch 1: process removal queue ───────────────────────────────
        if (this.removalQueue.size > 0) {
            // One removal per call. Queued scenes leave in queue order, and this branch runs
            // before anything else, so pushes and actions wait until the queue is empty.
            scene = (SpriteLayer) this.removalQueue.items[0];
            this.removalQueue.removeAt(0);
            int stackIdx = this.sceneStack.indexOf(scene, 0);
            // clearAll runs even when the scene is not on the stack, such as a pending scene
            // queued by clearScenes.
            scene.clearAll();
            if (stackIdx != -1) {
                this.sceneStack.removeAt(stackIdx);
            }
            if (this.sceneStack.size > 0) {
                scene = (SpriteLayer) this.sceneStack.peek();
                // A new top that is itself queued gets no onUncovered, since it is removed on a
                // following tick.
                if (this.removalQueue.indexOf(scene, 0) == -1) {
                    if (instance.inGame
                            && getScreenId() == 122) {
                        nextScreenId = 119;
                    }
                    scene.onUncovered(); // notify the scene now on top
                }
            } else if (this.removalQueue.size == 0
                    && this.pendingScenes.size == 0
                    && this.pendingAction == -1) {
                if (this.debugLog) {
                    System.err.println("### app: No more scenes. Killing app.");
                }
                // The app ends only when the stack is empty and no removal, push or pending action
                // remains.
                this.finished = true;
            }
            this.skipFrame = false;
            this.needsRedraw = true;
            // Returning here skips the key reset at the end, so presses survive into the next
            // tick.
            return 1;

        // ── Branch 2: start loading a new scene ───────────────────────────
        } else if (this.pendingScenes.size > 0 && this.loadingScene == null) {
            // Only one scene loads at a time. Further pushes wait until loadingScene is cleared.
            scene = (SpriteLayer) this.pendingScenes.items[0];
            this.pendingScenes.removeAt(0);
            if (this.sceneStack.size > 0) {
                SpriteLayer oldTop = (SpriteLayer) this.sceneStack.peek();
                // The scene about to be covered gets onCovered, the same call suspendScene makes on
                // pause.
                oldTop.onCovered();
            }
            this.loadingScene = scene;
            this.loadProgress = 0;
            this.skipFrame = true; // skip painting on the next paint call
            this.needsRedraw = true;
            // The scene joins the stack at once, so it is already the top scene and is drawn with
            // paintOverlay while it loads.
            this.sceneStack.add(scene);
            return 2;

        // ── Branch 3: execute pending action ──────────────────────────────
        } else if (this.pendingAction > -1) {
            // A pending action runs only when no removal or push is queued. resetState still sees
            // pendingAction before it is reset to -1.
            this.resetState();
            this.pendingAction = -1;
            canPaint = true;
            result = 0;

        // ── Branch 4: active scene — load, or handle input and tick sprites ─
        } else if (this.sceneStack.size > 0) {
            result = 0;
            if (this.loadingScene != null) {
                if (this.debugLog) {
                    System.err.println("### app: dispatching onLoad");
                }
                // Advance loading; the scene returns its new progress
                this.loadProgress = this.loadingScene.loadStep(this.loadProgress);
                // A progress of 100 or more means done and a negative value means failure.
                // Anything in between asks for another call on the next tick, so a scene can load
                // in steps.
                if (this.loadProgress >= 100) {
                    // Finished loading — check the scene's state
                    SpriteLayer loaded = this.loadingScene;
                    this.loadingScene = null;
                    this.loadProgress = 100;
                    if (loaded.load() != 0) {
                        // A loaded scene whose load() is non-zero stays on the stack. The -1
                        // return skips the key reset, and run ignores the return value.
                        return -1;
                    }
                    this.skipFrame = true; // skip painting on the next paint call
                } else if (this.loadProgress < 0) {
                    // Error while loading
                    this.loadingScene = null;
                    // The failed scene is no longer loading but stays on the stack, and from now
                    // on it is painted with paint.
                    return -1;
                }
            } else {
                // Normal idle tick
                if (this.debugLog) {
                    System.err.println("### app: dispatching onIdle");
                }
                scene = (SpriteLayer) this.sceneStack.peek();
                if (this.pressedKeys == 0) {
                    // No key input — only tick sprites
                    canPaint = true;
                } else {
                    // Key pressed: let the scene consume the event
                    int snapshot = this.pressedKeys;
                    scene.update(); // scene reads this.pressedKeys
                    // Comparing against the snapshot is how update shows that it rewrote the key
                    // bits.
                    if (snapshot == this.pressedKeys) {
                        // Scene left the keys untouched
                        canPaint = true;
                    } else {
                        // Scene changed the keys — keep only the newly set bits
                        this.pressedKeys = ~snapshot & this.pressedKeys;
                        canPaint = false;
                    }
                }
                // Sprites tick every frame whether or not a key was pressed. The sort runs after
                // the tick.
                scene.tickSprites(elapsed);
                scene.sortIfNeeded();
            }
        } else {
            // Nothing to do
            result = 0;
            canPaint = true;
        }

        if (canPaint) {
            this.pressedKeys = 0; // input consumed
        }
        return result;
    }

    // -----------------------------------------------------------------
    // Paint — called from run() after updateScenes()
    // -----------------------------------------------------------------

    /**
     * Paints all scene layers bottom-to-top and manages the splash overlay.
     *
     * <p>Special handling:</p>
     * <ul>
     *   <li>Canvas wider than tall → shows the slide.png splash overlay.</li>
     *   <li>Canvas no longer wider than tall → removes the splash.</li>
     *   <li>The loading scene paints with its load progress.</li>
     *   <li>The top scene's two linked sprites are drawn once more at their
     *       position mirrored around the screen's vertical centre line.</li>
     * </ul>
     *
     * @param g the current {@link Graphics} surface to paint onto
     */
    public void paintScenes(Graphics g) {
        SpriteLayer scene;

        try {
            // ── Wider than tall → show splash ─────────────────────────────
            if (this.canvas.getHeight() < this.canvas.getWidth()) {
                // On the first landscape frame only, about 700 ms of sleeps and the image load run
                // on the painting thread.
                if (!showingSplash) {
                    showingSplash = true;
                    this.canvas.hideNotify();
                    try { Thread.sleep(200L); } catch (Exception e) {}
                    this.canvas.hideNotify();
                    try {
                        Thread.sleep(100L);
                        splashImage = Image.createImage("/slide.png");
                        Thread.sleep(200L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try { Thread.sleep(200L); } catch (Exception e) {}
                }
                // Each landscape frame sleeps about 230 ms, fills a fixed 400x188 area and returns
                // without painting any scene.
                if (showingSplash) {
                    try { Thread.sleep(200L); } catch (Exception e) {}
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, 400, 188);
                    g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    try { Thread.sleep(30L); } catch (Exception e) {}
                }
                return;
            }

            // ── Back to normal orientation → remove splash ────────────────
            if (showingSplash) {
                // The splash image is loaded again on the next rotation.
                showingSplash = false;
                splashImage = null;
                try { Thread.sleep(200L); } catch (Exception e) {}
                // Scene painting continues in this same call after showNotify.
                this.canvas.showNotify();
                try { Thread.sleep(100L); } catch (Exception e) {}
            }

            scene = null;

            // ── Skip this frame entirely ───────────────────────────────────
            if (this.skipFrame) {
                this.skipFrame = false;
                return;
            }

            // ── Paint scene layers ─────────────────────────────────────────
            if (this.sceneStack.size > 0) {
                // needsRedraw is set when a scene is removed or pushed. Otherwise only the top
                // scene repaints, so scenes below must not change while covered.
                if (this.needsRedraw) {
                    // Full repaint: paint every scene bottom-to-top
                    for (int i = 0; i < this.sceneStack.size; ++i) {
                        if ((scene = (SpriteLayer) this.sceneStack.items[i]) != null) {
                            if (scene == this.loadingScene) {
                                // Loading scene paints with its progress
                                scene.paintOverlay(g, this.loadProgress);
                            } else {
                                scene.paint(g);

                                // Blinking round-rect frame around the focus sprite,
                                // counted down by fadeStep. While it runs, painting
                                // stops after the first non-loading scene. Skipped on
                                // screen 120.
                                if (fadeStep > 0 && focusSprite != null && getScreenId() != 120) {
                                    boolean drawOuter = false;

                                    // Over a 16-frame count the rings show on steps 12 to 9 and 4
                                    // to 1 and are hidden on 16 to 13 and 8 to 5, so the frame
                                    // blinks twice. A start value above 16 leaves drawOuter false
                                    // for those frames.
                                    switch (fadeStep) {
                                        case 1: case 2: case 3: case 4:
                                        case 9: case 10: case 11: case 12:
                                            drawOuter = true;
                                            break;
                                        case 5: case 6: case 7: case 8:
                                            drawOuter = false;
                                            break;
                                        case 13: case 14: case 15: case 16:
                                            drawOuter = false;
                                            break;
                                    }

                                    int rectX = focusSprite.left >> 12;
                                    int rectY = focusSprite.top >> 12;
                                    int rectX2 = focusSprite.right >> 12;
                                    int rectY2 = focusSprite.bottom >> 12;

                                    // White outer ring
                                    g.setColor(0xFFFFFF);
                                    if (drawOuter) {
                                        g.drawRoundRect(rectX, rectY, rectX2 - rectX,
                                            rectY2 - rectY, 16, 16);
                                    }

                                    // Grey inner ring (1px inset)
                                    g.setColor(0xCDCDCD);
                                    rectX++;
                                    rectX2--;
                                    rectY++;
                                    rectY2--;
                                    if (drawOuter) {
                                        g.drawRoundRect(rectX, rectY, rectX2 - rectX,
                                            rectY2 - rectY, 16, 16);
                                    }

                                    // fadeStep drops by one per painted frame, not per tick, so
                                    // paused or skipped frames do not advance it.
                                    fadeStep--;
                                    // Returning here leaves needsRedraw true and skips the scenes
                                    // above this one and the mirrored sprites. Every frame
                                    // therefore repeats the full repaint until fadeStep reaches 0.
                                    return;
                                }
                            }
                        }
                    }
                    this.needsRedraw = false;
                } else {
                    // Incremental paint: only repaint the top scene
                    if ((scene = (SpriteLayer) this.sceneStack.peek()) != null) {
                        if (scene == this.loadingScene) {
                            scene.paintOverlay(g, this.loadProgress);
                        } else {
                            scene.paint(g);
                        }
                    }
                }
            }

            // ── Draw the scene's two linked sprites at their mirrored position ──
            if (scene != null && scene != this.loadingScene) {
                for (int i = 0; i < 2; ++i) {
                    Sprite dragged;
                    switch (i) {
                        case 0: dragged = scene.focusSprite; break;
                        case 1: dragged = scene.extraSprite; break;
                        default: dragged = null;
                    }
                    // Only a sprite linked to this scene is drawn. It is unlinked while at the
                    // mirrored position and linked again afterwards.
                    if (dragged != null && dragged.layer == scene) {
                        dragged.layer = null;
                        int savedAnchorX = dragged.anchorX; // fixed-point anchor
                        int savedAnchorY = dragged.anchorY;

                        // Mirror the sprite around the screen's vertical centre line
                        int centreX = dragged.left + (dragged.width >> 1);
                        int offsetX = savedAnchorX - centreX;
                        int halfScreen = this.screenWidth << 12 >> 1;
                        // Reflects the sprite's centre across screenWidth/2 and keeps the anchor's
                        // offset from the centre. Example with screenWidth 240, left 40.0, width
                        // 20.0 and anchor 40.0: the centre is 50.0 and the offset -10.0. The new
                        // anchor is 240.0 - 50.0 - 10.0 = 180.0, so the centre lands at 190.0.
                        int flippedX = halfScreen + (halfScreen - centreX) + offsetX;
                        dragged.setPosition(flippedX, savedAnchorY);
                        drawingSprite = true;
                        // Draw with clipping to the visible viewport
                        int co1 = dragged.left, co2 = dragged.top;
                        int co3 = dragged.right, co4 = dragged.bottom;
                        int co5 = co1; // unclipped left edge
                        int co6 = co2; // unclipped top edge
                        if (co1 < 0) co1 = 0;
                        if (co2 < 0) co2 = 0;
                        if (co3 > this.screenWidth << 12) {
                            co3 = this.screenWidth << 12;
                        }
                        if (co4 > this.screenHeight << 12) {
                            co4 = this.screenHeight << 12;
                        }
                        // Clips in fixed-point to the area given by screenWidth and screenHeight.
                        // The last two arguments are pixel offsets into the sprite of the clipped
                        // corner, so left at -8.0 clips co1 to 0 and passes an offset of 8.
                        if (co1 < co3 && co2 < co4) {
                            dragged.drawClipped(g,
                                co1 >> 12, co2 >> 12,
                                co3 - co1 >> 12, co4 - co2 >> 12,
                                co1 - co5 >> 12, co2 - co6 >> 12);
                        }
                        drawingSprite = false;
                        // Restoring the saved anchor here means the mirrored position exists only
                        // for this draw call.
                        dragged.setPosition(savedAnchorX, savedAnchorY); // restore original anchor
                        dragged.layer = scene; // re-link the sprite to its scene
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
