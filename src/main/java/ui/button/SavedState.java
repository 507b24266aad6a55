/*
 * Keeps a button's checked flag when the view's state is saved. writeToParcel writes the parent
 * state first, then the flag as 1 or 0. The parcel constructor lets the parent read its state and
 * then reads the flag back, so both sides must keep this order.
 */
package ui.button;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.SavedStateCreator;
import androidx.customview.view.AbsSavedState;

public final class SavedState extends AbsSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator(9);
    public boolean checked;

    public SavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        if (classLoader == null) {
            SavedState.class.getClassLoader();
        }
        this.checked = parcel.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(getSuperState(), i);
        parcel.writeInt(this.checked ? 1 : 0);
    }
}
