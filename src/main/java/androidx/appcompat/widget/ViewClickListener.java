package androidx.appcompat.widget;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import app.bookmark2.ListItemAdapter;
import app.dialog.AddProjectDialog;
import app.dialog.DialogClickHandler;
import app.dialog.FeatureListAdapter;
import app.dialog.FragmentHelpers;
import app.feedback.FeedbackView;
import app.imports.TocAdapter;
import app.listeners.MapActivity;
import app.renranex.AlphaListFragment;
import app.renranex.AlphaTableFragment;
import app.renranex.RenraNexActivity;
import app.schema.ColumnDef;

import com.vividsolutions.jts.geom.Geometry;

import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.dialog.layer.AddNewVectorialLayerActivityDialog;
import es.vellanor.ita.frmdrd.UserFormRenraNexActivity;

/**
 * Click listener shared by several screens; the code picks the owner and the action: 3 and 4 a
 * group or other row of the layer list (TocAdapter), 5 the remove icon of a new layer's field
 * (AddNewVectorialLayerActivityDialog), 6 a row of the attribute list (FeatureListAdapter), shown
 * on the map, 8 the accept button of AddProjectDialog, 11 and 12 a row of the alpha list and table
 * (ListItemAdapter).
 */
public final class ViewClickListener implements View.OnClickListener {

    public final int action;
    public final Object owner;
    public final Object item;

    public ViewClickListener(int action, Object owner, Object item) {
        this.action = action;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 3:
            case 4:
                // Same as a tap on a vectorial row: set as active layer, or the map type chooser for
                // the Google base layer.
                ((TocAdapter) this.owner).tocState.showLayerOptions((Layer) this.item);
                return;
            case 5: {
                AddNewVectorialLayerActivityDialog dialog = (AddNewVectorialLayerActivityDialog) this.owner;
                ColumnDef field = (ColumnDef) this.item;
                new AlertDialog.Builder(new ContextThemeWrapper(dialog, android.R.style.Theme_Holo_Dialog))
                        .setTitle(R.string.delete)
                        .setMessage(field.name)
                        .setPositiveButton(R.string.accept, new DialogClickHandler(0, dialog, field))
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
                return;
            }
            case 6: {
                // The list's rows carry their geometry in WGS84, as the map reads it: the list
                // closes, the map moves to the feature and flashes it.
                FeatureListAdapter adapter = (FeatureListAdapter) this.owner;
                Geometry geometry = ((Feature) this.item).getGeometry();
                if (geometry != null) {
                    adapter.controller.dismiss();
                    adapter.mapFragment.moveToEnvelope(geometry.getEnvelopeInternal());
                    adapter.mapFragment.renderer.flashGeometry(geometry, 6, 150l);
                }
                return;
            }
            case 8: {
                AddProjectDialog dialog = (AddProjectDialog) this.owner;
                MapActivity activity = (MapActivity) this.item;
                String name = dialog.nameEdit.getText().toString().trim();
                if (name.isEmpty()) {
                    FragmentHelpers.showStringToastForHost(activity, R.string.error_name_tooshort, activity, Toast.LENGTH_SHORT);
                    return;
                }
                // The new project becomes the selected one; on the relaunch the app seeds its
                // missing files from the empty templates.
                activity.restoreFollowup();
                SharedPreferences.Editor editor = activity.getSharedPreferences("selectedProject", 0).edit();
                editor.putString("name", name);
                editor.commit();
                dialog.dismiss();
                Intent launchIntent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(launchIntent);
                return;
            }
            case 11:
            case 12: {
                // The entity opens in the form screen, which reads it from RenraNexActivity.
                ListItemAdapter adapter = (ListItemAdapter) this.owner;
                androidx.fragment.app.Fragment fragment = this.action == 11
                        ? (AlphaListFragment) adapter.source : (AlphaTableFragment) adapter.source;
                RenraNexActivity.entity = (Entity) this.item;
                RenraNexActivity.feedbackView = (FeedbackView) fragment.getActivity();
                fragment.getActivity().startActivity(new Intent(fragment.getActivity(), UserFormRenraNexActivity.class));
                return;
            }
            default:
                return;
        }
    }
}
