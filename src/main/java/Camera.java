/**
 * Popup message scene, pushed over the current scene: its layout's panel 1612 shows text targetX,
 * or the text given. Fire or back closes it; fire first answers yes to question targetY (PetsApp.
 * answer), where targetY is not -1.
 */
public final class Camera extends Screen {
    /** The popup shown last: the view the in-game highlight is measured in (the screen at first). */
    public static Sprite view = new Sprite();

    public int targetX = -1;
    public int targetY = -1;
    private byte[] text;

    public Camera(int id, int layoutId, byte[] text) {
        super(layoutId);
        screenId = id;
        this.text = text;
        view = this;
    }

    public final void setTarget(int textId, int question) {
        targetX = textId;
        targetY = question;
    }

    public final boolean handleEvent(Sprite sprite) {
        if (sprite.id == 1612) {
            ((HudPanel) sprite).setData(text != null ? text : GameApp.getString(targetX), true);
        }
        return super.handleEvent(sprite);
    }

    public final void handleAction(int id) {
        if (id == -1 && targetY >= 0) {
            ((PetsApp) GameApp.instance).answer(targetY);
        }
        super.handleAction(id);
    }
}
