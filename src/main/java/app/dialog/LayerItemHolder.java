/*
 * Per-row state that LayerItemAdapter keeps as a view tag.
 */
package app.dialog;

import android.widget.LinearLayout;

import java.util.ArrayList;

public final class LayerItemHolder {
	public ArrayList cells;
	public LinearLayout labelsLayout;
	public int position;
	public boolean bound;
}
