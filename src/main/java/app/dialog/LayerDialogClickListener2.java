/*
 * Click handler for the welcome dialog's buttons. Action 0 starts the vectorial-layer activity and
 * then dismisses the welcome dialog. Any other action opens a fixed web address through
 * ACTION_VIEW and leaves the dialog on screen.
 */
package app.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.listeners.MapActivity;

import es.vellanor.ita.crtdrd.client.ui.dialog.layer.AddNewVectorialLayerActivityDialog;

public final class LayerDialogClickListener2 implements View.OnClickListener {
	public final MapActivity context;
	public final WelcomeDialog dialog;
	public final int action;

	public LayerDialogClickListener2(WelcomeDialog dialog, MapActivity activity,
			int key) {
		this.action = key;
		this.dialog = dialog;
		this.context = activity;
	}

	@Override
	public void onClick(View view) {
		switch (action) {
		case 0:
			Intent intent = new Intent(context,
					AddNewVectorialLayerActivityDialog.class);
			context.startActivity(intent);
			dialog.dismiss();
			break;
		default:
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.mapviewer.example/ayuda.html")));
			break;
		}
	}
}
