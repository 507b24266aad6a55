/*
 * Handles the AddLayerDialog buttons by action code: 0 and 1 open an AddLayerMenu layer-type
 * dialog, 2 starts the new-layer activity with the photo-layer flag, and any other code opens the
 * import list. Every branch except import closes the add-layer dialog afterwards.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.listeners.MapActivity;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.client.ui.dialog.layer.AddNewVectorialLayerActivityDialog;

import java.util.ArrayList;

public final class LayerOptionClickListener implements View.OnClickListener {

	public final AddLayerDialog dialog;
	public final int action;

	public LayerOptionClickListener(AddLayerDialog dialog, int action) {
		this.action = action;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		switch (this.action) {
		case 0:
			// Tasks for vectorial layer option
			MapActivity context = dialog.context;
			// The vectorial button passes 1 to AddLayerMenu, and the raster branch below passes 0.
			AddLayerMenu addVectorialLayerMenu = new AddLayerMenu(context,
					dialog.mapFragment, 1);
			AlertDialog vectorialOptionsMenu = addVectorialLayerMenu
					.createLayerTypeDialog();
			vectorialOptionsMenu.show();
			dialog.cancel();
			return;
		case 1:
			// Tasks for raster layer option
			MapActivity context2 = dialog.context;
			AddLayerMenu addVectorialLayerMenu2 = new AddLayerMenu(context2,
					dialog.mapFragment, 0);
			AlertDialog vectorialOptionsMenu2 = addVectorialLayerMenu2
					.createLayerTypeDialog();
			vectorialOptionsMenu2.show();
			dialog.cancel();
			return;
		case 2:
			onClickPhotoLayer();
			return;
		default:
			onClickImportLayer();
			return;
		}

	}

	// Inner functions
	private void onClickPhotoLayer() {

		MapActivity context = this.dialog.context;
		Intent updateIntent;

		updateIntent = new Intent(context, AddNewVectorialLayerActivityDialog.class);

		Bundle bundle = new Bundle();
		bundle.putBoolean("setphotolayer", true);
		updateIntent.putExtras(bundle);

		dialog.context.startActivity(updateIntent);
		dialog.cancel();
	}

	/**
	 * Unlike the other options, import leaves the add-layer dialog open under the file list.
	 */
	private void onClickImportLayer() {

		// Layer files that can be imported
		ArrayList files = FileUtils2.listConfigFiles("crtdrdLayers\\.?.*\\.xml");
		// The files come from FileUtils2.listConfigFiles with a pattern for names that begin with
		// crtdrdLayers and end in .xml; the backslashes escape the dots for the regex.
		new ImportLayerDialog(this.dialog.context, files).show();
	}
}
