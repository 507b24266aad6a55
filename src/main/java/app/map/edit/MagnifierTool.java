/*
 * Menu tool with no touch behaviour of its own: activating it opens a ZoomDialogFragment and hands
 * the dialog this tool as its settings. The touch, press, release and deactivate callbacks are all
 * empty, so the tool itself reacts to no map input.
 */
package app.map.edit;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;

import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.zoom.ZoomDialogFragment;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class MagnifierTool extends SketchToolBase {

	public static final Log log = LogFactory.getLog(MagnifierTool.class);
	/**
	 * Kept only to reach a fragment manager when the dialog is shown.
	 */
	public final CrtdrdMapFragment mapFragment;

	public MagnifierTool(Context context, MapActivity activity,
			FeedbackView feedBackView, CrtdrdMapFragment mapFragment, LayerTocController layerTocController,
			SelectionManager selectionManager, Action action) {
		super(context, activity, feedBackView, layerTocController, selectionManager, action);

		this.mapFragment = mapFragment;
		this.itemId = 531671157;
		this.icon = R.drawable.ic_magnifier_view;
		this.title = context.getResources().getString(R.string.magnifier);
		context.getResources().getString(
				R.string.magnifier_zoom_selection
		);
	}

	@Override
	public final void onTouchStart(SketchManager drawer, MotionEvent event) {

	}

	@Override
	public final void onMapPress(LatLng point) {

	}

	@Override
	public final void onMapRelease(LatLng point) {
		
	}

	@Override
	public final void onTouchMove(SketchManager drawer, MotionEvent event) {

	}

	@Override
	public final void onTouchEnd(SketchManager drawer, MotionEvent event) {

	}

	@Override
	public final void onDeactivate(SketchManager drawer) {

	}

	@Override
	public final void onActivate(app.sketch.tools.SketchToolBase tool, SketchManager drawer) {
		// A new dialog is created on every activation, not reused from an earlier one.
		ZoomDialogFragment magnifierDialog = new ZoomDialogFragment();
		
		try {
			magnifierDialog.settings = this;
		} catch (ClassCastException e) {
			throw new NullPointerException();
		}

		// The dialog is added through the map fragment's fragment manager under the tag
		// "magnifierDialog".
		magnifierDialog.show(mapFragment.getFragmentManager(), "magnifierDialog");
	}

}
