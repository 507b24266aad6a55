/*
 * Handles two actions for StockLayerDialog. Action 0 opens the selected layer's URL with an
 * ACTION_VIEW intent, and any other action runs a ModeTask on the dialog with the value 1.
 */
package app.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.listeners.MapActivity;
import app.listeners.ModeTask;
import es.vellanor.ita.crtdrd.R;

public final class ServiceLinkClickListener implements View.OnClickListener {

	public final StockLayerDialog owner;
	public final int action;

	public ServiceLinkClickListener(StockLayerDialog dialog, int action) {
		this.action = action;
		this.owner = dialog;
	}

	@Override
	public void onClick(View view) {
		switch (this.action) {
			case 0: {
				String url = owner.selectedLayer.url;
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				MapActivity context = owner.activity;
				// Checks that some activity can handle the VIEW intent before starting it, because
				// startActivity would throw ActivityNotFoundException otherwise; when none can, a
				// toast is shown.
				if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
					context.startActivity(intent);
				} else {
					FragmentHelpers.showToast(context, R.string.error_opennavigator, context, Toast.LENGTH_SHORT);
				}
				break;
			}
			default: {
				ModeTask ocl = new ModeTask(owner);
				ocl.execute(new Integer[]{Integer.valueOf(1)});

				break;
			}
		}
	}
}
