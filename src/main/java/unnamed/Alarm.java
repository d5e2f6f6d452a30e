/*
 * Holds one alarm's settings in public, mutable fields and carries the alarm between components as
 * a Parcelable. writeToParcel and createFromParcel must keep the same field order. Booleans travel
 * as the ints 1 or 0, and days travels as a boolean array. copy returns a separate instance whose
 * days array is cloned.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * One row of ALARM_DATA. Type -1 is the countdown, whose whole length in milliseconds is kept in
 * hour. jonson is the JSON text of the alarm's options (days and the shuffled ringtones among
 * them); days index 0 is Sunday.
 */
public final class Alarm implements Parcelable {
    public long id;
    public int type;
    public boolean enabled;
    public int style;
    public String jonson;
    public int hour;
    public int minute;
    public boolean[] days;
    public String ringtoneTitle;
    public String ringtoneUri;
    public boolean vibrate;
    public float volume;
    public boolean increasing;
    public String reminder;

    public Alarm(long id, int type, boolean enabled, int style, String jonson, int hour, int minute,
                 boolean[] days, String ringtoneTitle, String ringtoneUri, boolean vibrate,
                 float volume, boolean increasing, String reminder) {
        this.id = id;
        this.type = type;
        this.enabled = enabled;
        this.style = style;
        this.jonson = jonson;
        this.hour = hour;
        this.minute = minute;
        this.days = days;
        this.ringtoneTitle = ringtoneTitle;
        this.ringtoneUri = ringtoneUri;
        this.vibrate = vibrate;
        this.volume = volume;
        this.increasing = increasing;
        this.reminder = reminder;
    }

    /** A snapshot with its own days array, so later edits of this alarm leave it unchanged. */
    @NonNull
    public Alarm copy() {
        // The strings are immutable and the other fields are primitives, so only days needs
        // cloning. A null days array would throw here.
        return new Alarm(id, type, enabled, style, jonson, hour, minute, days.clone(), ringtoneTitle,
                ringtoneUri, vibrate, volume, increasing, reminder);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // This order is the read order in createFromParcel, so a new field has to be added at the
        // same place in both methods.
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(style);
        dest.writeString(jonson);
        dest.writeInt(hour);
        dest.writeInt(minute);
        // writeBooleanArray accepts null, and createBooleanArray reads it back as null.
        dest.writeBooleanArray(days);
        dest.writeString(ringtoneTitle);
        dest.writeString(ringtoneUri);
        dest.writeInt(vibrate ? 1 : 0);
        dest.writeFloat(volume);
        dest.writeInt(increasing ? 1 : 0);
        dest.writeString(reminder);
    }

    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so these reads follow the write order
            // above. Any value other than 1 reads back as false.
            return new Alarm(in.readLong(), in.readInt(), in.readInt() == 1, in.readInt(),
                    in.readString(), in.readInt(), in.readInt(), in.createBooleanArray(),
                    in.readString(), in.readString(), in.readInt() == 1, in.readFloat(),
                    in.readInt() == 1, in.readString());
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
