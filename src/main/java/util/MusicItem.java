/*
 * Immutable pair of a title and a MediaStore audio id, both set once in the constructor.
 */
package util;

/**
 * A song of the device's MediaStore: its title and its audio id.
 */
public class MusicItem {
    public final String title;
    public final long id;

    public MusicItem(String title, long id) {
        this.title = title;
        this.id = id;
    }
}
