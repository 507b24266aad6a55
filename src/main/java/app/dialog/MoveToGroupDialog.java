/*
 * Builds a group picker for a WmsLayer. The spinner offers the given names. The accept button
 * passes the source layer, group name and selected mode to GroupDialogClickListener. The dialog
 * ignores touches outside it, uses DialogKeyListener with mode 4 for keys, and locks the activity
 * to landscape once built.
 */
package app.dialog;

import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.listeners.MapActivity;
import es.vellanor.ita.crtdrd.R;
import ogc.wms.WmsLayer;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class MoveToGroupDialog extends Dialog {

    public static final Log LOG = LogFactory.getLog(MoveToGroupDialog.class);

    public final MapActivity context;
    public final LinearLayout layout;
    public final Spinner groupSpinner;

    /**
     * Starts as an empty WmsLayer rather than null.
     */
    public WmsLayer selection;
    /**
     * Only stored here; the constructor does not otherwise use it.
     */
    public final String groupKey;

    public MoveToGroupDialog(MapActivity context, ArrayList names, String groupKey, int selectedMode,
                             WmsLayer source, String groupname) {
        super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
        int title = R.string.move_to;
        setTitle(context.getString(title));
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.movetogroup);
        this.context = context;
        this.groupKey = groupKey;
        selection = new WmsLayer();
        this.layout = this.findViewById(R.id.dialog_movetogroup_layout);
        this.groupSpinner = this.findViewById(R.id.dialog_movetogroup_group);

        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(context, R.layout.narrow_spinner_item, names);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        this.groupSpinner.setAdapter(spinnerArrayAdapter);
        this.setOnKeyListener(new DialogKeyListener(this, 4));
        Button acceptButton = this.findViewById(R.id.dialog_movetogroup_accept);
        acceptButton.setOnClickListener(
                new GroupDialogClickListener(this, source, context, groupname, selectedMode));

        // The layout and spinner are made visible and enabled explicitly, whatever the layout file
        // declares.
        this.layout.setVisibility(View.VISIBLE);
        this.groupSpinner.setEnabled(true);
        context.lockLandscape();
    }
}
