/*
 * Receives status and position results from the location service and applies them to one
 * LocationTool. Code 1 carries a LatLng under the key "latLong" and is forwarded as a new vertex.
 * Codes 0 and -1 mark tracking as started or stopped: they update the action-mode subtitle, show a
 * toast, set the tool's tracking flag and swap its start/stop button. Any other code goes to
 * ResultReceiver's default handling.
 */
package app.map.edit;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.ActionMode;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import app.dialog.FragmentHelpers;
import app.listeners.MapActivity;
import app.mapedit.SketchEditor;
import es.vellanor.ita.crtdrd.R;

public final class LocationPathReceiver extends ResultReceiver {
	public final LocationTool tool;
	
	public LocationPathReceiver(LocationTool tool) {
		// With a null Handler, results are not posted to a looper; they are handled on the thread
		// that delivers them.
		super(null);
		
		this.tool = tool;
	}

	@Override
	public final void onReceiveResult(int resultCode, Bundle resultData) {
		switch (resultCode) {
		case 1:
			LatLng currentPosition= (LatLng) resultData
			.get("latLong");
			
			tool.onLocationChanged(currentPosition);
			break;

		case 0:
			// Significa que ha empezado a venir la información
			SketchEditor drawTool = MapActivity.instance
					.drawTool;
			ActionMode mode = drawTool.editing ? drawTool.actionMode : null;
			
			// The subtitle changes only when this tool is the current map tool and an action mode is open.
			if (drawTool.currentTool == tool && mode != null)
				mode.setSubtitle(R.string.locationPathStarted);
			
			FragmentHelpers.showStringToast(tool.context, R.string.locationPathStarted, tool.context,
					Toast.LENGTH_SHORT);
			
			// onActivate reads this flag to choose between stopping the service and showing the
			// background-location warning.
			tool.tracking = true;
			
			tool.showStopButton();
			
			// Invalidating the parent action mode makes it rebuild its menu, so the icon and title
			// that showStopButton just set become visible.
			if ((tool.action instanceof app.sketch.tools.SketchToolBase) && ((app.sketch.tools.SketchToolBase)tool.action).previousActionMode != null)
				((app.sketch.tools.SketchToolBase)tool.action).previousActionMode.invalidate();
			break;

		case -1:
			// Significa que el seguimiento se ha detenido
			drawTool = MapActivity.instance
					.drawTool;
			mode = drawTool.editing ? drawTool.actionMode : null;
			
			if (drawTool.currentTool == tool && mode != null)
				mode.setSubtitle(R.string.locationPathStopped);
			
			FragmentHelpers.showStringToast(tool.context, R.string.locationPathStopped, tool.context,
					Toast.LENGTH_SHORT);

			tool.tracking = false;
			tool.showStartButton();
			
			if ((tool.action instanceof app.sketch.tools.SketchToolBase) && ((app.sketch.tools.SketchToolBase)tool.action).previousActionMode != null)
				((app.sketch.tools.SketchToolBase)tool.action).previousActionMode.invalidate();
			
			break;

		default:
			super.onReceiveResult(resultCode, resultData);
			break;

		}
	}
}
