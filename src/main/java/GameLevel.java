/**
 * The game level, screen 119. Only the fields the engine reads are here: the game itself is not in
 * this code, and nothing creates a level.
 */
public class GameLevel extends SpriteLayer {
    public static int levelType;
    public Sprite sideA;
    public Sprite sideB;
    public Sprite centerA;
    public Sprite centerB;
    public Sprite[] topSprites;
    public Sprite[] bottomSprites;
}
