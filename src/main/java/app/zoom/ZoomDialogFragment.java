/*
 * Shows a single-choice dialog of magnifier zoom levels: a disabled entry with zoom 0, then 1x to
 * 4x. The list is rebuilt in options on each onCreateDialog, and dialog item i is options.get(i),
 * so an item index maps straight to its ZoomOption. Clicks go to a CancelListener built with this
 * fragment and 11.
 */
package app.zoom;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import es.vellanor.ita.crtdrd.R;

import java.util.ArrayList;

import app.map.edit.MagnifierTool;

import app.listeners.CancelListener;

import app.util.PointUtils;

public final class ZoomDialogFragment extends DialogFragment {
    public ArrayList options;
    public MagnifierTool settings;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
		options = new ArrayList();
		
		// The disabled label is read from resources through the activity's base context, so
		// getActivity() must not be null here.
		options.add(new ZoomOption(getActivity().getBaseContext().getString(R.string.magnifier_disabled), 0.0d));
		options.add(new ZoomOption("1 x", 1.0d));
        options.add(new ZoomOption("2 x", 2.0d));
        options.add(new ZoomOption("3 x", 3.0d));
        options.add(new ZoomOption("4 x", 4.0d));
	
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                getActivity());
        builder.setTitle(R.string.magnifier_zoom_selection);

        CharSequence[] items = new CharSequence[options.size()];
        for (int i = 0; i < options.size(); i++) {
            items[i] = ((ZoomOption) options.get(i)).label;
        }
        // With the flag set the first option stays checked
        int selected = 0;
        if (!PointUtils.zoomAuto) {
            selected = -1;
            for (int i = 0; i < options.size(); i++) {
                // Exact double comparison: a PointUtils.zoom of 2.0 checks item 2, while 2.5
                // matches nothing and leaves -1, which shows no item checked.
                if (((ZoomOption) options.get(i)).zoom == PointUtils.zoom) {
                    selected = i;
                    break;
                }
            }
        }
        builder.setSingleChoiceItems(items, selected, new CancelListener(this,11));
        android.app.AlertDialog alert = builder.create();

        return alert;
    }
}
