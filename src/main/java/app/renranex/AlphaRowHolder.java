/*
 * Plain holder grouping one list row's layout with its image, title and subtitle views.
 */
package app.renranex;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AlphaRowHolder {
    public LinearLayout layout;
    public ImageView image;
    public TextView title;
    public TextView subtitle;
}
