/*
 * Row state that PictureAdapter tags onto each view: children, bound position and loaded flag.
 */
package app.renranex;

import android.widget.LinearLayout;

import java.util.ArrayList;

public final class PictureItemHolder {
    public LinearLayout layout;
    public int position;
    public boolean loaded;
    public ArrayList<Object> views;
}
