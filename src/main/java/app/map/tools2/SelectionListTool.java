/*
 * Lists the features currently selected on a layer in a FeatureListDialog. performAction looks at
 * the features it is given only to check for null. It refills selectedFeatures from the
 * SelectionManager's selection for the layer's id and opens a new dialog over that list, passing
 * along the map fragment, the activity and the current action mode.
 */
package app.map.tools2;

import app.dialog.FeatureListDialog;
import app.layer.LayerTocController;
import app.listeners.MapActivity;

import android.content.Context;
import android.view.ActionMode;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import app.feedback.FeedbackView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SelectionListTool extends MapTool {

	/**
	 * Logger de la clase
	 */
	public static final Log log = LogFactory.getLog(SelectionListTool.class);

    public final CrtdrdMapFragment mapFragment;
     /**
      * Handed to the dialog as this same list; performAction refills it with the layer's selection.
      */
     public final ArrayList<Feature> selectedFeatures = new ArrayList<Feature>();

	/**
	 * Besides click, map and gesture handling, the tool is edit-enabled and registers four action
	 * codes.
	 */
	public SelectionListTool(Context context, MapActivity activity,
			FeedbackView view, CrtdrdMapFragment mapFragment, LayerTocController toc, SelectionManager selector) {
		super(context, activity, view, toc, selector);
        this.mapFragment = mapFragment;
		this.itemId = 531371157;
		this.title = context.getResources().getString(
				R.string.tool_buttons_selectionlist);
		this.icon = R.drawable.ic_action_view_as_list;
		context.getResources().getString(
				R.string.tool_buttons_selectionlist_desc);
		this.clickEnabled = true;
	    this.editEnabled = true;
        this.mapEnabled = true;
        this.gestureEnabled = true;
        this.actionCodes.add(10);
        this.actionCodes.add(20);
        this.actionCodes.add(30);
        this.actionCodes.add(40);
		
	}

    @Override
    public final void stopAction() {
    }
    
    @Override
    public final boolean gestureFinished() {
        return true;
    }
 
    @Override
    public final void gestureFinally() {
    }  
      
    @Override
    public final boolean isClickEvent() {
        return true;
    }

    @Override
    public final boolean isMapEvent() {
        return true;
    }

    @Override
    public final void gestureFinally(boolean obtenida) {
    }

    @Override
    public final void performAction(Layer layer, List<Feature> features, ActionMode actionMode) {

        // Only a null list stops the action; an empty list still opens the dialog, filled with the
        // layer's selection.
        if (features == null) return;

        // add results to cache
        selectedFeatures.clear();
        // layer must not be null here, because its id is read before the dialog is built.
        selectedFeatures.addAll(selectionManager.getSelectedFeaturesLayer(layer.getId()));

        // A new dialog is created on every call; it receives the action mode, so the dialog can
        // act on the mode that triggered the tool.
        FeatureListDialog listDialog = new FeatureListDialog(context, activity, mapFragment,
                selectionManager, actionMode, selectedFeatures);
        listDialog.show();

    }


}
