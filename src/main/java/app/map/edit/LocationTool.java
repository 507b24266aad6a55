/*
 * Base for tools that build a sketch from positions sent by LocationSketchService rather than from
 * touches, so every touch and map-press callback is empty. The tracking flag is set here from
 * whether the service is already running, and later by LocationPathReceiver. That flag drives both
 * the start/stop button shown and what onActivate does: while tracking it stops the service,
 * otherwise it shows a background-location warning dialog. onActivate also stores the
 * SketchManager that subclasses use in onLocationChanged, and onDeactivate stops any running
 * LocationSketchService.
 */
package app.map.edit;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;

import app.dialog.DialogDismissListener;
import app.feedback.FeedbackView;
import app.layer.LayerTocController;
import app.listeners.CancelListener;
import app.listeners.MapActivity;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.tools.location.LocationSketchService;
import map.sketch.tools.SketchTool;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Una herramienta que se usa para generar un sketch a partir de los puntos de localización por GPS devueltos por el servicio de localización.
 */
public abstract class LocationTool extends SketchToolBase {
	public static final Log log = LogFactory
	.getLog(LocationTool.class);
	public boolean tracking = false;
	public SketchManager sketchManager;

	public LocationTool(Context context, MapActivity activity, FeedbackView feedBackView, LayerTocController layerMenuController,
			SelectionManager selectionManager, Action action) {
		super(context, activity, feedBackView, layerMenuController, selectionManager, action);

		// showStartButton and showStopButton are called from this constructor, before the subclass
		// constructor body has run, so their overrides may only use state that the superclasses
		// set.
		if (com.vividsolutions.jts.util.MixedHelpers.isLocationServiceRunning(context)) {
			tracking = true;
			// The running service was started by another tool: onActivate stops it by this intent.
			serviceIntent = new Intent(context, LocationSketchService.class);
			showStopButton();
			
			// The parent action mode is invalidated in both branches so its menu picks up the icon
			// and title just chosen.
			if ((action instanceof app.sketch.tools.SketchToolBase) && ((app.sketch.tools.SketchToolBase)action).previousActionMode != null)
				((app.sketch.tools.SketchToolBase)action).previousActionMode.invalidate();
		} else {
			tracking = false;
			showStartButton();
			
			if ((action instanceof app.sketch.tools.SketchToolBase) && ((app.sketch.tools.SketchToolBase)action).previousActionMode != null)
				((app.sketch.tools.SketchToolBase)action).previousActionMode.invalidate();
		}
	}

	@Override
	public final void onReset() {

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

	public Intent serviceIntent;
	public SketchTool pathHandler;

	@Override
	public final void onDeactivate(SketchManager drawer) {
		final Context currentContext= this.context;
		ActivityManager manager = (ActivityManager) currentContext.getSystemService(Context.ACTIVITY_SERVICE);
		
		if (manager != null) {
		    // Integer.MAX_VALUE puts no cap on how many running services are listed; each entry
		    // whose class is LocationSketchService triggers a stop with a fresh explicit intent.
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        if (LocationSketchService.class.getName().equals(service.service.getClassName())) {
		        	Intent intent = new Intent(currentContext, LocationSketchService.class);
					currentContext.stopService(intent);
		        }
		    }
		}
	}

	public abstract void onLocationChanged(LatLng currentPosition);

	public abstract void showStartButton();

	public abstract void showStopButton();

	@Override
	public final void onActivate(app.sketch.tools.SketchToolBase tool, SketchManager drawer) {
		// The manager is stored before either branch because subclasses read it in
		// onLocationChanged for every incoming position.
		this.sketchManager= drawer;
		
		if (tracking) {
			if (com.vividsolutions.jts.util.MixedHelpers.isLocationServiceRunning(this.context)) {
				context.stopService(serviceIntent);
			}
		} else {
			// When not tracking, activation only shows the warning; the dialog's button and
			// dismiss listeners receive this tool and decide what happens next.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setMessage(R.string.backgroundLocationWarning)
                            .setPositiveButton(R.string.close, new CancelListener(this, 16));
            builder.setOnDismissListener(new DialogDismissListener(this, 1));
            
            // Create the AlertDialog object and show it
            builder.create().show();			
		}
	}

	@Override
	public final void onTouchEnd(SketchManager drawer, MotionEvent event) {

	}

}
