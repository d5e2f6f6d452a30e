/*
 * All three fields are final and set once, so a changed row needs a new object.
 */
package util;

/**
 * A row of a ringtone list: its title, its uri (null for the default ringtone) and, on the
 * random-list row, how many songs that list holds.
 */
public class RingtoneItem {
    public final String name;
    public final String uri;
    public final int count;

    public RingtoneItem(String name, String uri, int count) {
        this.name = name;
        this.uri = uri;
        this.count = count;
    }
}
