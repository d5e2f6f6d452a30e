/*
 * Immutable value for one ringtone row; the adapter reads its fields to draw and match rows.
 */
package unnamed;

import android.net.Uri;

/**
 * One row of RingtoneAdapter. Negative ids mark the app's own rows: -10 the random playlist and
 * -20 the bundled tone.
 */
public final class RingtoneItem {
    public final String title;
    public final long id;
    public final Uri uri;
    public final int iconRes;
    public final Uri artwork;
    /**
     * Tint applied to iconRes when the row shows its icon instead of artwork.
     */
    public final int color;

    public RingtoneItem(String title, long id, Uri uri, int iconRes, Uri artwork, int color) {
        this.title = title;
        this.id = id;
        this.uri = uri;
        this.iconRes = iconRes;
        this.artwork = artwork;
        this.color = color;
    }
}
