/*
 * Dialog that turns a file chosen by URI into a RasterLayer. The constructor resolves the URI to a
 * File and binds the form views. It fills the minimum-scale spinner with levels 0 to 21. When a
 * file was resolved, it locks the activity to landscape and runs a LoadFeaturesTask on the file
 * path through TableLoadTask. setLoadingState and setReadyState switch the form between its
 * waiting look and its editable look. buildLayer reads the same fields back and uses extensionOf
 * to pick the layer source.
 */
package app.dialog;

import android.app.Dialog;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.SpinnerItemSelectedListener;
import app.config.AppConfig;
import app.geo.tree.ClickListener;
import app.layers.LayerConfigManager;
import app.listeners.MapActivity;
import app.op.AsyncTask2;
import app.task2.LoadFeaturesTask;
import db.spatial.meta.NamedCode;
import es.vellanor.ita.crtcyl.client.dao.source.MBTilesServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RasterLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.Range;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.resource.SemaphoreLockImpl;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class AddRasterLayerDialog extends Dialog {

	public static final Log LOG = LogFactory
			.getLog(AddSqliteLayerDialog.class);


	public final LayerConfigManager fileHelper;
	public final MapActivity context;

	/**
	 * Stays null when the URI gives no path; then no load task is started and setReadyState leaves
	 * the accept button disabled.
	 */
	public File file = null;

	public NamedCode selectedService;

	public final LinearLayout layoutAdd;
	public final Spinner tableSpinner;
	public final EditText idText;
	public final EditText nameText;
	public final EditText descrText;
	public final Spinner minScaleSpinner;
	public final Spinner maxScaleSpinner;
	public final Button acceptButton;
	public final LinearLayout loadingLayout;

	public AddRasterLayerDialog(MapActivity context, Uri uri) {
		super(new ContextThemeWrapper(context,
				android.R.style.Theme_Holo_Dialog));

		this.fileHelper = new LayerConfigManager(context);
		Object config = AppConfig.instance;

		String title = context
				.getString(R.string.add_raster_layer_from_file);
		setTitle(title);
		setCanceledOnTouchOutside(false);
		this.setContentView(R.layout.addrasterlayerfromfile);
		this.context = context;


		String path = FileUtils2.getPathFromUri(context,uri);
		if (path != null) {
			this.file = new File(path);
		}

		this.layoutAdd = this.findViewById(R.id.layerfromrasterfile_addlayout);
		this.tableSpinner = this.findViewById(R.id.layerfromrasterfile_layertable);
		this.idText = this.findViewById(R.id.layerfromrasterfile_id_text);
		this.nameText = this.findViewById(R.id.layerfromrasterfile_name_text);
		this.descrText = this.findViewById(R.id.layerfromrasterfile_descr_text);
		this.minScaleSpinner = this.findViewById(R.id.layerfromrasterfile_minscale_spinner);
		this.maxScaleSpinner = this.findViewById(R.id.layerfromrasterfile_maxscale_spinner);
		this.acceptButton = this.findViewById(R.id.layerfromrasterfile_accept);
		this.loadingLayout = this.findViewById(R.id.layerfromrasterfile_loading);

		this.tableSpinner.setOnItemSelectedListener(
				new SpinnerItemSelectedListener(this, 3));

		// Holds 22 Integers, 0 through 21 inclusive; the same list backs both adapters below.
		List<Integer> helpscaleRange = new ArrayList<>();
		for (int i = 0; i <= 21; i++)
			helpscaleRange.add(i);
		ArrayAdapter<Integer> adapter = new ArrayAdapter<>(
				context, R.layout.narrow_spinner_item, helpscaleRange);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		this.minScaleSpinner.setAdapter(adapter);
		// The max spinner starts disabled; setLoadingState and setReadyState set its enabled state
		// again before the constructor ends.
		this.maxScaleSpinner.setEnabled(false);

		this.minScaleSpinner
				.setOnItemSelectedListener(new SpinnerSelectionListener(this, context, 1));

		ArrayAdapter<Integer> adapterMax = new ArrayAdapter(
				context, R.layout.narrow_spinner_item,
				helpscaleRange);

		adapterMax.setDropDownViewResource(R.layout.spinner_item);

		this.acceptButton.setOnClickListener(
				new ClickListener(this, 7));

		this.setOnKeyListener(new DialogKeyListener(this,2));

		// The form goes to its loading look before the task is queued, and setReadyState runs as
		// soon as execute returns, still inside the constructor.
		this.setLoadingState();
		if (this.file != null) {
			this.context.lockLandscape();

			// A one-task array: the LoadFeaturesTask gets the file path string as input, and
			// TableLoadTask runs it with this dialog as owner.
			AsyncTask2[] tasks = new AsyncTask2[1];

			AsyncTask2 task = new LoadFeaturesTask(context);
			task.input = this.file.toString();
			tasks[0] = task;

			TableLoadTask ocl = new TableLoadTask(this, null);
			ocl.execute(tasks);
		}

		this.setReadyState();
	}


	/**
	 * Builds a layer from the current form values. It needs a non-null file, because
	 * file.toString() is called unconditionally; the accept button is enabled only in that case. A
	 * file ending in MBTILES gets an MBTiles source and one ending in SQLITE gets a RasterLite
	 * source, each with the file path as DB URL. Any other extension leaves the source unset.
	 * Every capability flag is off except enabled, visible and removable.
	 */
	public static RasterLayer buildLayer(AddRasterLayerDialog dialog) {
		RasterLayer layer = new RasterLayer();

		// The id field stays hidden and empty: the name is the id, as ClickListener checks it.
		layer.setId(dialog.nameText.getText().toString());
		layer.setName(dialog.nameText.getText().toString());
		layer.setDescripcion(dialog.descrText.getText().toString());
		File file = dialog.file;

		// The match ignores case because extensionOf upper-cases: "map.MbTiles" gives "MBTILES".
		if("MBTILES".equals(extensionOf(file.toString()))){
			MBTilesServiceDescriptor mbTilesServiceDescriptor = new MBTilesServiceDescriptor();
			mbTilesServiceDescriptor.setDbURL(file.toString());
			layer.setSource(mbTilesServiceDescriptor);
		}
		else if("SQLITE".equals(extensionOf(file.toString()))){
			RasterLiteServiceDescriptor rasterServiceDescriptor = new RasterLiteServiceDescriptor();
			rasterServiceDescriptor.setDbURL(file.toString());


			// A table item must be selected; its text names the rasters table and its code becomes
			// the layer SRS.
			NamedCode tableCode = (NamedCode) dialog.tableSpinner.getSelectedItem();



			rasterServiceDescriptor.setRastersTable(tableCode.text);
			layer.setSource(rasterServiceDescriptor);
			layer.setSrs(tableCode.code);
		}

		layer.setEnabled(true);
		layer.setVisible(true);
		layer.setEditable(false);
		layer.setDeletable(false);

		layer.setIdentifiable(false);
		layer.setSelectable(false);
		layer.setSearchable(false);
		layer.setInspeccionable(false);
		layer.setCanCreate(false);
		layer.setCanCopy(false);
		layer.setCanPaste(false);
		layer.setLayerRemovable(true);
		layer.setLayerEditable(false);
		layer.setCanChangeSymbology(false);
		layer.setCanDieCut(false);
		layer.setCanEditVertices(false);
		layer.setCanDeleteAll(false);
		layer.setCanSanitize(false);


		// Precondition: both scale spinners have an Integer selected, since these casts unbox the
		// selected items.
		int min = (int) dialog.minScaleSpinner.getSelectedItem();
		int max = (int) dialog.maxScaleSpinner.getSelectedItem();
		Range scaleRange = new Range(min, max);
		layer.setRange(scaleRange);
		layer.setResourceLock(new SemaphoreLockImpl());
		layer.setZOrder(0);
		return layer;
	}

	/**
	 * Returns the text after the last dot, upper-cased: "a/b.sqlite" gives "SQLITE". With no dot,
	 * lastIndexOf gives -1 and the increment makes it 0, so the whole name is returned
	 * upper-cased. A trailing dot gives an empty string.
	 */
	public static String extensionOf(String filename) {
		int index = filename.lastIndexOf(".");
		index++;
		String ext = filename.substring(index, filename.length()).toUpperCase();
		return ext;
	}

	/**
	 * Hides the form and the accept button and shows only the loading indicator; the id field
	 * stays hidden here and in the ready state.
	 */
	public final void setLoadingState() {

		this.layoutAdd.setVisibility(View.GONE);

		this.idText.setEnabled(false);
		this.idText.setVisibility(View.GONE);

		this.nameText.setEnabled(false);
		this.descrText.setEnabled(false);

		this.minScaleSpinner.setEnabled(false);
		this.maxScaleSpinner.setEnabled(false);

		this.acceptButton.setEnabled(false);
		this.acceptButton.setVisibility(View.GONE);

		this.loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the table spinner only for SQLITE files and hides it for MBTILES; for any other case,
	 * or a null file, it keeps its current visibility.
	 */
	public final void setReadyState() {
		this.layoutAdd.setVisibility(View.VISIBLE);

		File file = this.file;

		if(file != null && "MBTILES".equals(extensionOf(file.toString()))){
			this.tableSpinner.setVisibility(View.GONE);
		}
		else if(file != null && "SQLITE".equals(extensionOf(file.toString()))){
			this.tableSpinner.setVisibility(View.VISIBLE);
		}


		this.idText.setEnabled(true);
		this.idText.setVisibility(View.GONE);

		this.nameText.setEnabled(true);
		this.descrText.setEnabled(true);

		this.minScaleSpinner.setEnabled(true);
		this.maxScaleSpinner.setEnabled(true);

		this.acceptButton.setEnabled(file != null);
		this.acceptButton.setVisibility(View.VISIBLE);

		this.loadingLayout.setVisibility(View.GONE);
	}
}
