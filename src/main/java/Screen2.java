/**
 * Scene laid out from the layout resource of its screen id. Each line of a layout is one sprite:
 * its class (B Button, H HudPanel, S ShapeWidget), id, action id, box x y w h in pixels, depth
 * and value (text id of a HudPanel, image id of a Button, style of a ShapeWidget; -1 for none),
 * then for H and S an optional colour. A class in lower case starts hidden. Lines starting with #
 * are comments.
 */
public class Screen2 extends SpriteLayer {
    /** The scene created last. */
    public static Screen2 currentScreen;

    public int screenId;
    /** Title text of the scene. */
    public byte[] title;
    /** Actions bound to keys by addAction, each an int[] of action id and key bits. */
    private ObjectList actions = new ObjectList();

    public Screen2(int id) {
        screenId = id;
        currentScreen = this;
    }

    /** Loads the layout in one step; the sprite added hook runs for each sprite. */
    public int loadStep(int progress) {
        GameApp.screenId = screenId;
        byte[] layout = GameApp.readResource(screenId);
        if (layout == null) {
            return -1;
        }
        int pos = 0;
        while (pos < layout.length) {
            int end = pos;
            while (end < layout.length && layout[end] != 10) {
                end++;
            }
            String line = new String(layout, pos, end - pos).trim();
            pos = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            int[] v = new int[9];
            int n = 0;
            int i = 1;
            while (n < v.length) {
                while (i < line.length() && line.charAt(i) <= ' ') {
                    i++;
                }
                if (i == line.length()) {
                    break;
                }
                int j = i;
                while (j < line.length() && line.charAt(j) > ' ') {
                    j++;
                }
                v[n++] = Integer.parseInt(line.substring(i, j));
                i = j;
            }
            addLayoutSprite(line.charAt(0), v, n);
        }
        return 100;
    }

    private void addLayoutSprite(char kind, int[] v, int n) {
        Sprite s;
        char shown = Character.toUpperCase(kind);
        if (shown == 'H') {
            HudPanel panel = new HudPanel();
            if (v[7] >= 0) {
                panel.setImage(v[7]);
            }
            if (n > 8) {
                panel.color = v[8];
            }
            s = panel;
        } else if (shown == 'S') {
            ShapeWidget shape = new ShapeWidget();
            shape.style = v[7];
            if (n > 8) {
                shape.val = v[8];
            }
            s = shape;
        } else {
            Button button = new Button();
            if (v[7] >= 0) {
                button.image = GameApp.loadImage(v[7]);
            }
            s = button;
        }
        s.id = v[0];
        s.actionId = v[1];
        s.width = v[4] << 12;
        s.height = v[5] << 12;
        s.depth = v[6];
        s.visible = kind == shown;
        s.setPosition(v[2] << 12, v[3] << 12);
        addSprite(s);
        handleEvent(s);
    }

    /** Called for each sprite of the layout once it is added. */
    public boolean handleEvent(Sprite sprite) {
        return true;
    }

    /** Runs the actions whose keys were pressed. */
    public void update() {
        int keys = GameApp.instance.pressedKeys;
        for (int i = 0; i < actions.size; i++) {
            int[] action = (int[]) actions.items[i];
            if ((keys & action[1]) != 0) {
                handleAction(action[0]);
            }
        }
    }

    /** Makes the keys in keyBits run action id. */
    public final void addAction(int id, int keyBits) {
        actions.add(new int[] {id, keyBits});
    }

    public void handleAction(int id) {
    }

    public void onUncovered() {
        GameApp.screenId = screenId;
    }
}
