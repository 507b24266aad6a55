/*
 * Plain holder for the layout view of one header row.
 */
package app.renranex;

import android.widget.LinearLayout;

public final class HeaderHolder {
    public LinearLayout layout;
}
