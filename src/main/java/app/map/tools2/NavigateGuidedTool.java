/*
 * Starts navigation toward one tapped feature and offers to hand the route to an external
 * navigation app. performAction accepts exactly one feature, writes its centroid into the shared
 * NavigationManager as the target, and opens a confirmation dialog whose buttons are
 * NavigationDialogListener instances. The listener later reads the target back from
 * navigationManager, so the target has to be set before the dialog is shown.
 */
package app.map.tools2;

import app.dialog.FragmentHelpers;
import app.layer.LayerTocController;
import app.listeners.MapActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.client.map.NavigationManager;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtdrd.R;

import app.feedback.FeedbackView;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class NavigateGuidedTool extends MapTool {

	/**
	 * Logger de la clase
	 */
	public static final Log log = LogFactory.getLog(NavigateGuidedTool.class);

	public Feature selectedFeature;

    /**
     * Shared with NavigationDialogListener, which reads the target from it when the accept button
     * is pressed.
     */
    public final NavigationManager navigationManager;

	public NavigateGuidedTool(Context context, MapActivity activity,
			FeedbackView view, LayerTocController toc,
			SelectionManager selector,
			NavigationManager navigationManager) {
		super(context, activity, view, toc, selector);
        this.navigationManager = navigationManager;
		this.itemId = 54717618;
		this.title = context.getResources().getString(
				R.string.tool_buttons_navigateguided);
		this.icon = R.drawable.ic_tool_navigateguided;
		context.getResources().getString(
				R.string.tool_buttons_navigateguided_desc);
		this.clickEnabled = true;
		this.mapEnabled = true;
		this.gestureEnabled = true;
		this.actionCodes.add(10);
		this.actionCodes.add(20);
		this.actionCodes.add(30);
		
	}

	@Override
	public final void stopAction() {
	}

    @Override
    public final boolean isMapEvent() {
        return true;
    }


    @Override
    public final void gestureFinally() {

    }

    @Override
    public final boolean gestureFinished() {
        return true;
    }

    @Override
	public final boolean isClickEvent() {
		return true;
	}

	@Override
	public final void performAction(Layer layer,
			List<Feature> features, ActionMode actionMode) {

		// Si no es exactamente uno, salimos de la herramienta
		if (features == null)
			return;
		// Zero or several features only show the size toast, and no target is set.
		if (features.size() != 1) {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.operation_error_size), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		selectedFeature = features.get(0);


        // A missing current location only produces a warning; the target is still set and the
        // dialog still opens.
        if (!navigationManager.hasSource()) {
            FragmentHelpers.showStringToast(context, R.string.nocurrentlocation, context, Toast.LENGTH_SHORT);
        }
        // A feature without geometry or centroid is passed over silently, apart from the location
        // warning above.
        if ((selectedFeature != null) && (selectedFeature.getGeometry() != null) &&(selectedFeature.getGeometry().getCentroid() != null)    ) {
                        Point centroid = selectedFeature.getGeometry().getCentroid();

                        // The JTS point stores x and y, so Y is passed as latitude and X as
                        // longitude, and the centroid's coordinates are used directly as degrees.
                        LatLng targetMarkerPosition = new LatLng(
                                centroid.getY(),
                                centroid.getX());

            navigationManager.setNavigating(true);
            navigationManager.setTarget(targetMarkerPosition);


            ContextThemeWrapper wrapper = new ContextThemeWrapper(context,
                    android.R.style.Theme_Holo_Dialog);

            AlertDialog.Builder dialog = new AlertDialog.Builder(wrapper);
            dialog.setMessage(R.string.externalnavigation_text).setTitle(R.string.externalnavigation_title);

            // Accept builds the listener with 1, which launches the external navigator; Cancel
            // uses 0, which only closes the dialog.
            dialog.setPositiveButton(R.string.accept,
                    new NavigationDialogListener(this,1)).
                    setNegativeButton(R.string.cancel,
                            new NavigationDialogListener(this,0));
            dialog.create().show();

        }



	}

    @Override
    public final void gestureFinally(boolean obtenida) {

    }

}
