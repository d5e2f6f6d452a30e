/*
 * Plain mutable holder: the three fields are public and not final, so they can be changed in place
 * after construction.
 */
package z5;

/** One falling fruit of MainGame: its type, the slot of the view that shows it and its start time. */
public class FruitEntry {
    public int type;
    public int slot;
    public long time;

    public FruitEntry(int type, int slot, long time) {
        this.type = type;
        this.slot = slot;
        this.time = time;
    }
}
