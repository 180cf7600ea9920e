/**
 * Marks the settings as changed: the options screen sets changed when it is left, and the app then
 * saves them.
 */
public final class Settings {
    public static boolean changed;
}
