/*
 * Holds the four corner sizes of a button shape, plus one shared zero-size corner for square
 * corners.
 */
package ui.button;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;

public final class CornerShapes {
    public static final AbsoluteCornerSize ZERO_CORNER;
    public final CornerSize bottomLeftCorner;
    public final CornerSize bottomRightCorner;
    public final CornerSize topLeftCorner;
    public final CornerSize topRightCorner;

    static {
        ZERO_CORNER = new AbsoluteCornerSize(0.0f);
    }

    /**
     * Arguments come left column first, top then bottom, which differs from the field order, so
     * swapping them places the corners wrongly without any error.
     */
    public CornerShapes(CornerSize topLeft, CornerSize bottomLeft, CornerSize topRight, CornerSize bottomRight) {
        this.topLeftCorner = topLeft;
        this.topRightCorner = topRight;
        this.bottomRightCorner = bottomRight;
        this.bottomLeftCorner = bottomLeft;
    }
}
