/*
 * Shows a Holo-themed dialog with four ways to add a map layer and gives each button a
 * LayerOptionClickListener tagged with an action code. The layout is set in the constructor so
 * that onCreate can look the buttons up. The click listener then reads the activity and map
 * fragment back from this dialog's public fields.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.Button;

import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

public final class AddLayerDialog extends Dialog{
	public final app.listeners.MapActivity context;
	public final CrtdrdMapFragment mapFragment;
	public Button vectorialButton;
	public Button rasterButton;
	public Button photosButton;
	public Button importButton;

	/**
	 * Diálogo para añadir capas.
	 * 
	 * @param context
	 */
	public AddLayerDialog(app.listeners.MapActivity context, CrtdrdMapFragment mapFragment) {
		
		// Wrapping the activity in a Holo dialog theme gives the dialog that look whatever theme
		// the activity uses.
		super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
		setContentView(R.layout.add_layer_layout);
		this.context = context;
		this.mapFragment = mapFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The buttons are looked up here rather than in the constructor, so they stay null until
		// the dialog is first created. The codes 0 to 3 passed below must match the cases in
		// LayerOptionClickListener.onClick: vectorial, raster, photos, and import, which is its
		// default branch.
		setTitle(R.string.toc_addlayer);

		// Vectorial layer button
		this.vectorialButton = (Button) findViewById(R.id.addvectorial_layer_button);
		// Raster layer button
		this.rasterButton = (Button) findViewById(R.id.addraster_layer_button);
		// Photos layer button
		this.photosButton = (Button) findViewById(R.id.addphotos_layer_button);
		// Import layer button
		this.importButton = (Button) findViewById(R.id.addimport_layer_button);

		// Set up onclick listeners for the buttons
		this.vectorialButton
				.setOnClickListener(new LayerOptionClickListener(this, 0));
		this.rasterButton
				.setOnClickListener(new LayerOptionClickListener(this, 1));
		this.photosButton
				.setOnClickListener(new LayerOptionClickListener(this, 2));
		this.importButton
				.setOnClickListener(new LayerOptionClickListener(this, 3));

	}
}
