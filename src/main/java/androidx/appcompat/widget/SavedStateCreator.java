package androidx.appcompat.widget;

import android.os.Parcel;
import android.os.Parcelable;

import ui.button.SavedState;

/**
 * Parcelable creator shared by saved states; the code picks the state read: 9 the checked state of
 * a material button (ui.button.SavedState).
 */
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {

    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return new SavedState(parcel, classLoader);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new SavedState(parcel, null);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SavedState[size];
    }
}
