/*
 * When the feature list dialog closes, decides whether the map's selection mode goes on. With
 * nothing selected it finishes the action mode; otherwise it reselects the list's first feature
 * and refreshes the map, the options menu and the action mode.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.ActionMode;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import app.selection.FeatureSelectionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class SelectionDismissListener implements DialogInterface.OnDismissListener {
    public final FeatureListDialog presenter;
    public final SelectionManager selectionManager;
    public final ActionMode actionMode;

    public SelectionDismissListener(FeatureListDialog featureListDialog, SelectionManager selectionManager, ActionMode actionMode) {
        this.presenter = featureListDialog;
        this.selectionManager = selectionManager;
        this.actionMode = actionMode;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        FeatureSelectionManager featureSelectionManager = (FeatureSelectionManager) this.selectionManager;
        HashMap selectedFeatures = featureSelectionManager.selectedFeatures;
        // Counts selected features over all layer keys; a null map counts as zero, which ends the
        // action mode.
        int i = 0;
        if (selectedFeatures != null) {
            for (String key : (Set<String>) selectedFeatures.keySet()) {
                i += featureSelectionManager.countSelected(key);
            }
        }
        if (i <= 0) {
            this.actionMode.finish();
            return;
        }
        FeatureListDialog featureListDialog = this.presenter;
        // Uses the presenter's own selection manager here, which must also be a
        // FeatureSelectionManager; refreshPending is set before the feature is added.
        FeatureSelectionManager featureSelectionManager2 = (FeatureSelectionManager) featureListDialog.selectionManager;
        featureSelectionManager2.refreshPending = true;
        List features = featureListDialog.features;
        // The feature list must not be empty, since its first element is read; that feature's
        // layer id is passed along with it.
        featureListDialog.selectionManager.addFeature2Selection((Feature) features.get(0), ((Feature) features.get(0)).getLayer().getId());
        featureListDialog.mapFragment.repaintSelection();
        featureListDialog.activity.invalidateOptionsMenu();
        featureSelectionManager2.actionMode.invalidate();
    }
}
