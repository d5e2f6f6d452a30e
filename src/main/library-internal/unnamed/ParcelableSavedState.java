/*
 * Extends the base saved state with one extra Parcelable. writeToParcel writes it after the base
 * fields, and the Parcel constructor reads it back in the same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableSavedState extends SavedStateBase {
    public static final Parcelable.Creator<ParcelableSavedState> CREATOR = new StateCreator(11);

    public Parcelable parcelable;

    public ParcelableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // When no loader is given, the class loader of LayoutManagerBase is used to read the
        // nested Parcelable.
        this.parcelable = source.readParcelable(loader != null ? loader : LayoutManagerBase.class.getClassLoader());
    }

    /**
     * Leaves parcelable null until the caller sets it; Parcel writes a null marker for it in that
     * case.
     */
    public ParcelableSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.parcelable, 0);
    }
}
