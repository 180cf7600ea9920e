/**
 * Constants of the screens that GameCallback passes on.
 */
public interface Constants {
    /** Keys of the screens' first and second key actions (Screen2.addAction): '*' and '#'. */
    int ITEM_ONE = 1024;
    int ITEM_TWO = 2048;
    /** The shop's categories: rows of icon frame and category id (a text id), ended by -1. */
    int[][] categoryTable = GameCallback.slotTable;
}
