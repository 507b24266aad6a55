/*
 * Saved view state that carries one int scroll position in a Parcel, after the base state.
 */
package app.scroll;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class ScrollSavedState extends View.BaseSavedState
{
    public int scrollPosition;

    public ScrollSavedState(Parcel source)
    {
        super(source);
        // Read right after super(source) has read the base state; the order must match
        // writeToParcel, which writes the int after the base data.
        this.scrollPosition = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeInt(this.scrollPosition);
    }

    @Override
    public String toString()
    {
        return "HorizontalScrollView.SavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " scrollPosition=" + scrollPosition + "}";
    }

    /**
     * Android finds this field by the name CREATOR to rebuild the state from a Parcel.
     */
    public static final Parcelable.Creator<ScrollSavedState> CREATOR = new Parcelable.Creator<ScrollSavedState>()
    {
        @Override
        public ScrollSavedState createFromParcel(Parcel source)
        {
            return new ScrollSavedState(source);
        }

        @Override
        public ScrollSavedState[] newArray(int size)
        {
            return new ScrollSavedState[size];
        }
    };
}
