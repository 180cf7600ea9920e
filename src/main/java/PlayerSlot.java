import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One sound of PlayerManager: its id and, while open, its player.
 */
public final class PlayerSlot {
    public int id;
    public Player player;

    /** Opens a player on the sound resource of id (a WAV file); player stays null on failure. */
    public final void load(int id) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + (id & 4095)), "audio/x-wav");
            player.realize();
        } catch (Exception e) {
            player = null;
        }
    }
}
