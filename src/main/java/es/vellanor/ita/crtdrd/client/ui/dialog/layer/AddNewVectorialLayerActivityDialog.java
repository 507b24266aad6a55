/*
 * Runs a dialog-styled Activity that collects the settings for a new vector layer and turns them
 * into a VectorialLayer. The settings are name, description, path, geometry type, SRS, scale
 * ranges, special and custom fields, and symbology. onCreate builds the form through setupView.
 * When the intent extra "setphotolayer" is true, it switches to photo mode: the type is pinned to
 * the single "POTOGRAFIAS" item and the inspection and field sections are hidden. Listener objects
 * built with numeric codes call back into the public members. The static helpers addSpecialFields,
 * prefixFieldNames and buildLayer read the dialog's widgets, selectedFields and selectedSymbology,
 * which are the state shared across the form.
 */
package es.vellanor.ita.crtdrd.client.ui.dialog.layer;

import app.dialog.AddLayerClickListener2;
import app.dialog.DataLoadTask;
import app.dialog.OrientationDialogClickListener;
import app.dialog.SpinnerSelectionListener2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ViewClickListener;
import androidx.appcompat.widget.NameFocusListener;

import app.errors.LayerValidationException;
import app.config.AppConfig;
import app.files.FileChecker;
import app.layers.LayerConfigManager;
import app.listeners.AppConstants;
import app.listeners.MapActivity;
import app.kml.KmlExporter;
import app.cache.ListCache;
import app.schema.ColumnDef;
import app.schema.ColumnType;
import app.symbology.listener.SymbologyListener;
import app.symbology.SymbologyEntry;

import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.map.style.LineStyle;
import es.vellanor.ita.crtcyl.client.map.style.MarkStyle;
import es.vellanor.ita.crtcyl.client.map.style.PolygonStyle;
import es.vellanor.ita.crtcyl.core.model.Range;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.core.model.resource.NoLockImpl;
import es.vellanor.ita.crtcyl.core.model.resource.SemaphoreLockImpl;
import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;
import es.vellanor.ita.crtcyl.core.model.style.Style2D;
import es.vellanor.ita.crtcyl.core.model.style.Symbology;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import es.vellanor.ita.crtdrd.photos.dao.source.PhotoServiceDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * GUI for add new vectorial layer dialog
 *
 */
public class AddNewVectorialLayerActivityDialog extends Activity implements SymbologyListener {

	public static final Log LOG = LogFactory.getLog(AddNewVectorialLayerActivityDialog.class);

	/**
	 * Taken from the static MapActivity.instance in onCreate, so that instance must already exist
	 * when this dialog starts; it also supplies mapFragment and the orientation lock.
	 */
	public MapActivity application;
	public LayerConfigManager layerRepository;
	/**
	 * Answers whether a layer file already exists for checkNotDuplicate; an AppConfig by default,
	 * replaced by a KmlExporter in photo mode.
	 */
	public FileChecker fileChecker;
	public CrtdrdMapFragment mapFragment;

	// Layer dialog
	public AddNewVectorialLayerActivityDialog activity;

	// Symbology placeholder icon
	public Bitmap placeholderBitmap;

	// Layer form
	public LinearLayout addLayout;

	// Name
	public EditText nameText;
	/**
	 * Clear buttons get AddLayerClickListener2 codes 1, 2 and 4 in setupView; the listener decides
	 * what clearing does.
	 */
	public ImageView nameClearButton;

	// Description
	public EditText descriptionText;
	public ImageView descriptionClearButton;

	// Path
	public LinearLayout pathLayout;
	/**
	 * Its tag starts as Boolean.TRUE in setupView and is set to false once a file chooser result
	 * fills in a path.
	 */
	public EditText pathText;
	/**
	 * Opens the path chooser through AddLayerClickListener2 code 3; the result comes back in
	 * onActivityResult under request code 9999.
	 */
	public ImageView pathButton;
	public File selectedFile = null;

	// Type
	public LinearLayout typeLayout;
	/**
	 * Holds "PUNTUAL", "LINEAL" and "POLIGONAL" normally, or only "POTOGRAFIAS" in photo mode;
	 * buildLayer compares the selected string against these names, ignoring case.
	 */
	public Spinner typeSpinner;

	// SRS
	public LinearLayout sridLayout;
	/**
	 * Prefilled with "4326" in setupView; buildLayer parses it and falls back to 25830 on any
	 * parse failure.
	 */
	public AutoCompleteTextView sridText;
	public ImageView sridClearButton;

	// Min scale
	public Spinner minScaleSpinner;

	// Max scale
	public Spinner maxScaleSpinner;

	// Min label scale
	public Spinner minLabelScaleSpinner;

	// Max label scale
	public Spinner maxLabelScaleSpinner;
	
	// Special fields
	public View specialFieldsSeparator; 
	public TextView specialFieldsTitle; 

	// Inspector 
	public LinearLayout refrecLayout;
	/**
	 * Each special-field check box maps to one or two fixed column names in addSpecialFields; the
	 * matching layout is hidden as a whole in photo mode.
	 */
	public CheckBox refrecCheck;
	
	public LinearLayout binspLayout;
	public CheckBox binspCheck;
	
	public LinearLayout finspLayout;
	public CheckBox finspCheck;
	
	public LinearLayout observaLayout;
	public CheckBox observaCheck;
	
	public LinearLayout usuarioLayout;
	public CheckBox usuarioCheck;
	
	public LinearLayout ubicacionLayout;
	public CheckBox ubicacionCheck;

	public LinearLayout creacionActuacionLayout;
	public CheckBox creacionActuacionCheck;

	public LinearLayout pictureFieldLayout; 
	public CheckBox pictureFieldCheck; 
	// ------------------------------------------------------------
	
	// Layer fields 
	public View layerFieldsSeparator; 

	public LinearLayout layerFieldsLayout;
	public ImageView addFieldButton;
	public LinearLayout layerFieldsListLayout;

	/**
	 * Every name, type and button view created by showFields, kept so enableForm can enable and
	 * show them again; cleared at the start of each showFields call.
	 */
	public final ArrayList<View> fieldViews = new ArrayList<View>();
	/**
	 * Column definitions the new layer will get. addOrRemoveField adds and removes entries here,
	 * hasField reads it and prefixFieldNames rewrites names and types in place.
	 */
	public final ArrayList<ColumnDef> selectedFields = new ArrayList<ColumnDef>();

	// Symbology
	public SymbologyEntry selectedSymbology;
	/**
	 * Shows a preview of the chosen symbology, drawn in onSymbologySelected; a click opens the
	 * chooser via AddLayerClickListener2 code 6.
	 */
	public ImageView symbologyButton;

	// Loading
	public LinearLayout loadingLayout;

	// Bottom
	public Button acceptButton;

	// ------------------------------------------------------------
	// Lifecycle
	// ------------------------------------------------------------

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public final void onCreate(Bundle state) {
		// Force dialog layout
		setTheme(android.R.style.Theme_Holo_Dialog);
		// The theme is set before the content view so the layout inflates with the Holo dialog
		// look.
		setContentView(R.layout.addvectoriallayer);

		super.onCreate(state);
		
		// Resolved after super.onCreate, so every later step, including setupView, can rely on
		// application and mapFragment being set.
		application = MapActivity.instance;
		mapFragment = application.mapFragment;

		// Self reference used as the Context in helpers and passed to the static builders.
		activity = this;
		setTitle(getString(R.string.add_new_vectorial_layer));

		// If the user touches outside the dialog, dialog is not dismissed
		setFinishOnTouchOutside(false);

		// Check if is new photo layer
		boolean setPhotoLayer = (getIntent().getBooleanExtra("setphotolayer", false));

		layerRepository = new LayerConfigManager(application);
		// Default file checker for normal vector layers; photo mode swaps it below.
		fileChecker = new AppConfig();
		// Decoded once per dialog; onSymbologySelected draws on mutable copies so this base image
		// stays unchanged.
		placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_symbology_placeholder);

		// Create activity from xml
		setupView();
		
		// The photo-mode changes run after setupView so they override the default type adapter and
		// the section visibility it set up.
		if(setPhotoLayer) {
			// Change dialog title
			setTitle(activity.getString(R.string.add_new_photo_layer));
			fileChecker = new KmlExporter();
			
			ArrayList<String> items = new ArrayList<String>();
			items.add("POTOGRAFIAS");
			// A one-item adapter makes every later "POTOGRAFIAS" comparison in buildLayer take the
			// photo branch: photo source, type code 40, no locking and no sanitizing.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.narrow_spinner_item, items);
			adapter.setDropDownViewResource(R.layout.spinner_item);
			typeSpinner.setAdapter(adapter);
			
			typeSpinner.setSelection(0);
			// The spinner is hidden just below as well, so the user cannot change the pinned type.
			typeSpinner.setClickable(false);
			
			// Hide fields
			pathLayout.setVisibility(View.VISIBLE);
			
			typeLayout.setVisibility(View.GONE);
			sridLayout.setVisibility(View.GONE);
			specialFieldsSeparator.setVisibility(View.GONE);
			specialFieldsTitle.setVisibility(View.GONE);
			pictureFieldLayout.setVisibility(View.GONE);
			refrecLayout.setVisibility(View.GONE);
			binspLayout.setVisibility(View.GONE);
			finspLayout.setVisibility(View.GONE);
			creacionActuacionLayout.setVisibility(View.GONE);
			observaLayout.setVisibility(View.GONE);
			usuarioLayout.setVisibility(View.GONE);
			ubicacionLayout.setVisibility(View.GONE);
			layerFieldsSeparator.setVisibility(View.GONE); 
			layerFieldsLayout.setVisibility(View.GONE);
			layerFieldsListLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Called whenever we call startActivityForResult(), passing it an identifier for the activity
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 9999 is the request code this dialog's path chooser uses; other results are ignored.
		if (requestCode == 9999) {

			if (resultCode == RESULT_OK) {

				// A cancelled or empty result (no Intent or no Uri) leaves the current path text
				// untouched.
				Uri filePathUri = data != null ? data.getData() : null;
				if (filePathUri == null) {
					return;
				}

				// If the Uri cannot be resolved to a file path, the field keeps its previous
				// value.
				String filePath = FileUtils2.getPathFromUri(activity, filePathUri);

				if (filePath != null) {
					pathText.setText(filePath);
					pathText.setTag(false);
				}
			}
		}
	}

	@Override
	public final void onBackPressed() {
		// The back key does not close the dialog directly, because super.onBackPressed is not
		// called. Instead a confirmation asks about leaving without saving; accept and cancel are
		// handled by OrientationDialogClickListener with codes 2 and 1.
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(AddNewVectorialLayerActivityDialog.this, android.R.style.Theme_Holo_Dialog))
				.setTitle(R.string.exit_nosave).setPositiveButton(R.string.accept, new OrientationDialogClickListener(AddNewVectorialLayerActivityDialog.this, 2))
				.setNegativeButton(R.string.cancel, new OrientationDialogClickListener(AddNewVectorialLayerActivityDialog.this, 1)).create();
		dialog.show();
	}


	// ------------------------------------------------------------
	// Symbology
	// ------------------------------------------------------------

	@Override
	public final void onSymbologySelected(SymbologyEntry sr) {
		// Stored before the null checks, so a null entry clears the choice and buildLayer falls
		// back to the default symbology for the geometry type.
		this.selectedSymbology = sr;
		if (sr == null) {
			return;
		}

		Symbology symbology = sr.symbology;
		
		// With no Symbology attached, the selection is kept but the button preview is not changed.
		if (symbology == null) {
			return;
		}

		// Draws the style preview on a bitmap
		ListCache cache = new ListCache(activity, 4, 0);

		// Set an icon for the symbology (polygon, line or mark)
		Style2D sym2D = mapFragment.symbologyFactory.getStyle(symbology.getId());

		// A mutable ARGB_8888 copy is required to draw on. If the style is none of the three known
		// kinds, this plain placeholder copy is what the button shows.
		Bitmap symbologyBitmap = placeholderBitmap.copy(Bitmap.Config.ARGB_8888, true);

		if (sym2D instanceof PolygonStyle) {
			PolygonStyle polySym = (PolygonStyle) sym2D;
			symbologyBitmap = placeholderBitmap.copy(Bitmap.Config.ARGB_8888, true);
			cache.drawPolygon(symbologyBitmap, polySym);
		} else if (sym2D instanceof LineStyle) {
			LineStyle lineSym = (LineStyle) sym2D;
			symbologyBitmap = placeholderBitmap.copy(Bitmap.Config.ARGB_8888, true);
			cache.drawLine(symbologyBitmap, lineSym);
		} else if (sym2D instanceof MarkStyle) {
			MarkStyle markSym = (MarkStyle) sym2D;
			symbologyBitmap = placeholderBitmap.copy(Bitmap.Config.ARGB_8888, true);
			cache.drawMark(symbologyBitmap, markSym);
		}
		symbologyButton.setImageBitmap(symbologyBitmap);
	}

	// ------------------------------------------------------------
	// Class helpers
	// ------------------------------------------------------------
	
	/**
	 * Enable addlayout controls.
	 */
	public final void enableForm() {

		// Makes the whole form usable again: shows it, enables every input and the accept button,
		// re-enables the rows built by showFields and hides the loading indicator.
		addLayout.setVisibility(View.VISIBLE);

		nameText.setEnabled(true);
		descriptionText.setEnabled(true);
		pathButton.setEnabled(true);
		typeSpinner.setEnabled(true);
		sridText.setEnabled(true);
		minScaleSpinner.setEnabled(true);
		maxScaleSpinner.setEnabled(true);
		minLabelScaleSpinner.setEnabled(true);
		maxLabelScaleSpinner.setEnabled(true);
		refrecCheck.setEnabled(true);
		binspCheck.setEnabled(true);
		finspCheck.setEnabled(true);
		creacionActuacionCheck.setEnabled(true);
		observaCheck.setEnabled(true);
		addFieldButton.setEnabled(true);
		layerFieldsListLayout.setEnabled(true);
		acceptButton.setEnabled(true);

		acceptButton.setVisibility(View.VISIBLE);
		// Each row view collected by showFields is enabled and shown as well, so custom-field rows
		// match the rest of the form.
		for (View view : fieldViews) {
			view.setEnabled(true);
			view.setVisibility(View.VISIBLE);
		}

		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Transforms the name in a correct id.
	 */
	public final String normalizeId(String layer) {

		// Lower-cases first, so accented capitals are caught by the lower-case replacements. Then
		// it maps spaces and hyphens to underscores and common Spanish accented vowels and ñ to
		// ASCII. Example: "Red Ñandú-Norte" becomes "red ñandú-norte", then "red_ñandú_norte",
		// then "red_niandu_norte". Other characters pass through unchanged and are left for
		// isValidId to reject. Null input returns null.
		return layer != null ? layer.toLowerCase().replace(' ', '_')
				.replace("-", "_")
				.replace("ñ", "ni")
				.replace("á", "a")
				.replace("à", "a")
				.replace("é", "e")
				.replace("è", "e")
				.replace("í", "i")
				.replace("ì", "i")
				.replace("ó", "o")
				.replace("ò", "o")
				.replace("ú", "u")
				.replace("ù", "u")
				.replace("ü", "u") : null;
	}

	/**
	 * Verifies that the id is unique.
	 */
	public final boolean checkNotDuplicate(String id, String path) throws LayerValidationException {

		// The id is checked against the layer repository before the file check. Each failure shows
		// a long toast and returns false without running later checks.
		if (layerRepository.hasLayer(id)) {
			Toast.makeText(activity, activity.getString(R.string.error_already_existing_id) + " " + path, Toast.LENGTH_LONG).show();
			return false;
		}

		// The message names the path and the application's file location from
		// AppConstants.FILE_PATH.
		if (fileChecker.fileExists(path)) {
			StringBuilder bld = new StringBuilder();

			bld.append(activity.getString(R.string.error_already_existing_file));
			bld.append(" ");
			bld.append(path);
			bld.append(" ");
			bld.append(activity.getString(R.string.in));
			bld.append(" ");
			bld.append(AppConstants.FILE_PATH);
			Toast.makeText(activity, bld.toString(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Verifies if id is valid
	 */
	public final boolean isValidId(String id) {

		boolean isOk = true;

		// Both checks always run, so a short id with bad characters produces two toasts; the
		// result is false if either check fails.
		if ((id == null) || (id.length() < 3)) {
			Toast.makeText(activity, activity.getString(R.string.error_id_tooshort), Toast.LENGTH_LONG).show();
			isOk = false;
		}

		// Allow letters, numbers and '_'
		Pattern p = Pattern.compile("^[a-zA-Z0-9_]+");
		Matcher m = p.matcher(id);
		if (!m.matches()) {
			Toast.makeText(activity, activity.getString(R.string.error_allowed_characters_on_id), Toast.LENGTH_LONG).show();
			isOk = false;
		}
		return isOk;
	}

	/**
	 * Verifies if name is valid
	 */
	public final boolean isValidName(String name) {

		boolean isOk = true;

		// Same two independent checks as isValidId, but a space is also allowed here because the
		// name is normalized into the id later.
		if ((name == null) || (name.length() < 3)) {
			Toast.makeText(activity, activity.getString(R.string.error_name_tooshort), Toast.LENGTH_LONG).show();
			isOk = false;
		}

		Pattern p = Pattern.compile("^[a-zA-Z0-9 _]+");
		Matcher m = p.matcher(name);
		if (!m.matches()) {
			Toast.makeText(activity, activity.getString(R.string.error_allowed_characters_on_name), Toast.LENGTH_SHORT).show();
			isOk = false;
		}

		return isOk;
	}

	// ------------------------------------------------------------------------
	// Layer fields
	// ------------------------------------------------------------------------

	/**
	 * Adds or removes the special fields according to their check boxes.
	 */
	public static void addSpecialFields(AddNewVectorialLayerActivityDialog activity) {

		// Called with the dialog as argument. Each check box adds its columns when checked and
		// removes them when unchecked, so calling this again after check boxes change brings
		// selectedFields back in line. The location box adds two DOUBLE columns (latitude,
		// longitude), and the creation/action box adds two INTEGER dates.
		activity.addOrRemoveField(activity.pictureFieldCheck, "c_uuid", ColumnType.TEXT);
		activity.addOrRemoveField(activity.refrecCheck, "c_refrec", ColumnType.TEXT);
		activity.addOrRemoveField(activity.binspCheck, "b_insp", ColumnType.INTEGER);
		activity.addOrRemoveField(activity.finspCheck, "f_insp", ColumnType.INTEGER);
		activity.addOrRemoveField(activity.observaCheck, "d_observa", ColumnType.TEXT);
		activity.addOrRemoveField(activity.usuarioCheck, "username", ColumnType.TEXT);
		activity.addOrRemoveField(activity.ubicacionCheck, "latitude", ColumnType.DOUBLE);
		activity.addOrRemoveField(activity.ubicacionCheck, "longitude", ColumnType.DOUBLE);
		activity.addOrRemoveField(activity.creacionActuacionCheck, "f_actuacion", ColumnType.INTEGER);
		activity.addOrRemoveField(activity.creacionActuacionCheck, "f_creacion", ColumnType.INTEGER);
	}

	/**
	 * Add or remove fields
	 */
	public final void addOrRemoveField(CheckBox checkbox, String fieldName, ColumnType type) {

		// Adding is skipped when any existing entry matches the name ignoring case, so repeated
		// calls never create duplicates.
		if(checkbox.isChecked()) {
			if(!hasField(fieldName)) {
				ColumnDef field = new ColumnDef();
				field.name = fieldName;
				field.type = type;
				selectedFields.add(field);
			}
		} else {
			// The iterator's remove avoids a ConcurrentModificationException. Every entry matching
			// the name ignoring case is removed, including a custom field the user added under the
			// same name.
			Iterator<ColumnDef> it = selectedFields.iterator();
			while(it.hasNext()) {

				ColumnDef field = it.next();
				if(fieldName.equalsIgnoreCase(field.name)) {
					it.remove();
				}
			}
		}
	}
	
	/**
	 * Returns true if the attribute exists.
	 */
	public final boolean hasField(String attrName) {

		// A null name is reported as absent; null entries in the list are skipped.
		if(attrName == null) {
			return false;
		}
		
		boolean found = false;
		for(ColumnDef column : selectedFields) {
			if(column != null && attrName.equalsIgnoreCase(column.name)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Stores boolean and date fields as integers, prefixing their names.
	 */
	public static void prefixFieldNames(AddNewVectorialLayerActivityDialog activity) {

		ArrayList<ColumnDef> fields = activity.selectedFields;
		if (fields != null) {
			// Field names and types are rewritten in place. A BOOLEAN "activo" becomes INTEGER
			// "b_activo" and a DATE "alta" becomes INTEGER "f_alta". A name that already carries
			// the prefix is left as it is, including its original type.
			for (ColumnDef field : fields) {

				String name = field.name;

				if (field.type == ColumnType.BOOLEAN) {
					if (!name.startsWith("b_")) {
						field.name = "b_" + name;
						field.type = ColumnType.INTEGER;
					}
				} else if (field.type == ColumnType.DATE) {
					if (!name.startsWith("f_")) {
						field.name = "f_" + name;
						field.type = ColumnType.INTEGER;
					}
				}
			}
		}
	}

	/**
	 * Show layer fields on a table.
	 */
	public final void showFields(ArrayList<ColumnDef> fields) {

		// Rebuilds the list from scratch: the tracked views and the displayed rows are both
		// cleared, so a null or empty list leaves no rows.
		fieldViews.clear();
		TextView textView;
		ImageView imageView;

		layerFieldsListLayout.removeAllViews();

		if ((fields != null) && (fields.size() != 0)) {

			View fieldView;
			for (ColumnDef field : fields) {

				fieldView = View.inflate(activity, R.layout.addvectoriallayer_field, null);
				// Only the direct children of the inflated row are inspected. TextViews are
				// matched by id to get the field name or type; other TextViews are neither filled
				// nor tracked.
				for (int i = 0; i < ((ViewGroup) fieldView).getChildCount(); i++) {

					// Process text field
					if (((ViewGroup) fieldView).getChildAt(i) instanceof TextView) {
						textView = (TextView) ((ViewGroup) fieldView).getChildAt(i);

						// Attribute Name
						if (textView.getId() == R.id.addvectoriallayer_field_name) {
							textView.setText(field.name);
							fieldViews.add(textView);
						}
						// Attribute Type
						else if (textView.getId() == R.id.addvectoriallayer_field_type) {
							textView.setText(field.type + "");
							fieldViews.add(textView);
						}
					}
					// Process image field
					else if (((ViewGroup) fieldView).getChildAt(i) instanceof ImageView) {
						imageView = (ImageView) ((ViewGroup) fieldView).getChildAt(i);
						imageView.setContentDescription(field.name);
						// The row's image acts on its own field through ViewClickListener code 5;
						// the field name doubles as its content description.
						imageView.setOnClickListener(new ViewClickListener(5, this, field));
						fieldViews.add(imageView);
					}
				}
				layerFieldsListLayout.addView(fieldView);
			}
		}
	}

	/**
	 * Builds the layer purely from current widget values and the symbology choice; it does not run
	 * the validation helpers, so callers are expected to validate first.
	 */
	public static VectorialLayer buildLayer(AddNewVectorialLayerActivityDialog activity) {

		VectorialLayer ml = new VectorialLayer();

		// Name
		String name = activity.nameText.getText().toString();
		ml.setName(name);

		// Id
		String id = activity.normalizeId(name);
		ml.setId(id);

		// Description
		ml.setDescripcion(activity.descriptionText.getText().toString());

		SourceDescriptor p;
		
		// Photo layers get a photo source that carries the chosen path and manager class name;
		// every other type gets a SpatiaLite source built from the id.
		if("POTOGRAFIAS".equalsIgnoreCase(((String) activity.typeSpinner.getSelectedItem())))
		{
			PhotoServiceDescriptor photoParams = new PhotoServiceDescriptor();
			photoParams.setId(id);
			photoParams.setClassNameManager("es.vellanor.ita.crtdrd.photos.model.PhotoLayerManager");
			photoParams.setPath(activity.pathText.getText().toString());
			p = photoParams;
		}
		else {
			SpatiaLiteServiceDescriptor spatialiteParams = new SpatiaLiteServiceDescriptor("1");
			spatialiteParams.setDataTable(id);
			spatialiteParams.setIndexTable("idx_" + id + "_Geometry");
			spatialiteParams.setDbURL(id + ".sqlite");
			p = spatialiteParams;
		}
		ml.setSource(p);

		// Vectorial types
		ml.setVectorialType("PUNTUAL".equalsIgnoreCase(((String) activity.typeSpinner.getSelectedItem()))
				? 10 
						: "POTOGRAFIAS".equalsIgnoreCase(((String)activity.typeSpinner.getSelectedItem())) 
						? 40 
								: "LINEAL".equalsIgnoreCase(((String) activity.typeSpinner.getSelectedItem())) 
								? 20 : 30);

		// Symbology
		String symbId = null;

		// An explicit symbology choice wins; otherwise a fixed default id is picked per geometry
		// type, with the polygon default as the fallback.
		if (activity.selectedSymbology != null) {
			symbId = activity.selectedSymbology.id;
		}
		// Default symbology
		else if("PUNTUAL".equalsIgnoreCase(((String) activity.typeSpinner.getSelectedItem())))
		{
			symbId = "CARMEN";
		}
		else if("POTOGRAFIAS".equalsIgnoreCase(((String) activity.typeSpinner.getSelectedItem())))
		{
			symbId = "defaultPhoto";
		}
		else if("LINEAL".equalsIgnoreCase(((String) activity.typeSpinner.getSelectedItem())))
		{
			symbId = "BALTASAR";
		}
		else
		{
			symbId = "ALICIA";
		}
			
		ml.setSymbId(symbId);

		// SRID
		try {
			// Any failure, such as empty or non-numeric text, is caught and the SRS falls back to
			// 25830.
			ml.setSrs(Integer.parseInt(activity.sridText.getText().toString()));
		} catch (Exception nfe) {
			ml.setSrs(25830);
		}

		// Photo layers are marked neither exportable nor sanitizable; other layers only get
		// sanitizing enabled, and their exportable flag is not set here.
		if("POTOGRAFIAS".equalsIgnoreCase(((String) activity.typeSpinner.getSelectedItem())))
		{
			ml.setExportable(false);
			ml.setCanSanitize(false);
		}
		else
		{
			ml.setCanSanitize(true);
		}

		ml.setEnabled(true);
		ml.setVisible(true);
		ml.setEditable(true);
		ml.setDeletable(true);
		ml.setIdentifiable(true);
		ml.setSelectable(true);
		ml.setSearchable(true);
		ml.setInspeccionable(true);
		ml.setCanCreate(true);
		ml.setCanCopy(true);
		ml.setCanPaste(true);
		ml.setLayerRemovable(true);
		ml.setLayerEditable(true);
		ml.setCanChangeSymbology(true);

		ml.setCanDieCut(true);
		ml.setCanEditVertices(true);
		ml.setCanDeleteAll(true);

		ml.setEditAfterCreation(true);
		
		// Range
		int minScale = (Integer) activity.minScaleSpinner.getSelectedItem();
		int maxScale = (Integer) activity.maxScaleSpinner.getSelectedItem();

		ml.setRange(new Range(minScale, maxScale));

		// Label Range 
		int minLabelScale = (Integer) activity.minLabelScaleSpinner.getSelectedItem();
		int maxLabelScale = (Integer) activity.maxLabelScaleSpinner.getSelectedItem();

		ml.setLabelRange(new Range(minLabelScale, maxLabelScale));
		
		// **********************************
		// ADD ATTRIBUTES
		// ***********************************
		if("POTOGRAFIAS".equalsIgnoreCase(((String) activity.typeSpinner.getSelectedItem())))
		{
			ml.setResourceLock(new NoLockImpl());
			ml.setAttributesClassName("es.vellanor.ita.crtdrd.photos.dao.impl.DefaultPhotoDAO");
		}
		else {
			ml.setResourceLock(new SemaphoreLockImpl());
			ml.setAttributesClassName("es.vellanor.ita.crtdrd.client.dao.impl.DefaultSqliteDAO");
		}

		ml.setZOrder(0);

		return ml;
	}
	
	/**
	 * Create activity from xml.
	 */
	private void setupView() {

		// ------------------------------------------------------------------------
		// Layer form
		// ------------------------------------------------------------------------

		// Layer form
		addLayout = (LinearLayout) findViewById(R.id.dialog_addvectoriallayer_addlayout);

		// Name
		nameText = (EditText) findViewById(R.id.dialog_addvectoriallayer_name_text);
		// Focus changes on the name field are handled by NameFocusListener with code 1.
		nameText.setOnFocusChangeListener(new NameFocusListener(this, 1));
		nameClearButton = (ImageView) findViewById(R.id.dialog_addvectoriallayer_name_x);
		nameClearButton.setOnClickListener(new AddLayerClickListener2(this, 1));

		// Description
		descriptionText = (EditText) findViewById(R.id.dialog_addvectoriallayer_descr_text);
		descriptionClearButton = (ImageView) findViewById(R.id.dialog_addvectoriallayer_descr_x);
		descriptionClearButton.setOnClickListener(new AddLayerClickListener2(this, 2));
		
		// Path		
		pathLayout = (LinearLayout) findViewById(R.id.dialog_addvectoriallayer_path_layout);
		
		pathText = (EditText) findViewById(R.id.dialog_addvectoriallayer_path_text);
		// Boolean.TRUE marks that no path has been chosen yet; onActivityResult sets it to false
		// after a path is selected.
		pathText.setTag(Boolean.TRUE);
		
		pathButton = (ImageView) findViewById(R.id.dialog_addvectoriallayer_path_button);
		pathButton.setOnClickListener(new AddLayerClickListener2(this, 3));

		// Type
		typeLayout = (LinearLayout) findViewById(R.id.dialog_addvectoriallayer_type_layout);
		typeSpinner = (Spinner) findViewById(R.id.dialog_addvectoriallayer_type_spinner);

		// SRID
		sridLayout = (LinearLayout) findViewById(R.id.dialog_addvectoriallayer_srid_layout);
		sridText = (AutoCompleteTextView) findViewById(R.id.dialog_addvectoriallayer_srid_autotext);
		sridClearButton = (ImageView) findViewById(R.id.dialog_addvectoriallayer_srid_x);
		sridClearButton.setOnClickListener(new AddLayerClickListener2(this, 4));

		// Minimum scale
		minScaleSpinner = (Spinner) findViewById(R.id.dialog_addvectoriallayer_minscale_spinner);

		// Maximum scale
		maxScaleSpinner = (Spinner) findViewById(R.id.dialog_addvectoriallayer_maxscale_spinner);

		// Minimum label scale
		minLabelScaleSpinner = (Spinner) findViewById(R.id.dialog_addvectoriallayer_minlabelscale_spinner);

		// Maximum label scale
		maxLabelScaleSpinner = (Spinner) findViewById(R.id.dialog_addvectoriallayer_maxlabelscale_spinner);
		
		// ------------------------------------------------------------------------
		// Special fields
		// ------------------------------------------------------------------------

		// Separator
		specialFieldsSeparator = findViewById(R.id.dialog_addvectoriallayer_special_fields_separator_view);

		// Special fields title
		specialFieldsTitle = (TextView) findViewById(R.id.dialog_addvectoriallayer_special_fields_title_textview);
		
		// Picture field
		pictureFieldLayout = (LinearLayout) findViewById(R.id.dialog_addvectoriallayer_field_pictures_layout);
		pictureFieldCheck = (CheckBox) findViewById(R.id.dialog_addvectoriallayer_field_pictures_check);
		
		// Inspector 
		refrecLayout = (LinearLayout) findViewById(R.id.dialog_addvectoriallayer_field_refrec_layout);
		refrecCheck = (CheckBox) findViewById(R.id.dialog_addvectoriallayer_field_refrec_check);
		
		binspLayout = (LinearLayout) findViewById(R.id.dialog_addvectoriallayer_field_binsp_layout);
		binspCheck = (CheckBox) findViewById(R.id.dialog_addvectoriallayer_field_binsp_check);
		
		finspLayout = (LinearLayout) findViewById(R.id.dialog_addvectoriallayer_field_finsp_layout);
		finspCheck = (CheckBox) findViewById(R.id.dialog_addvectoriallayer_field_finsp_check);
		
		creacionActuacionLayout = (LinearLayout) findViewById(R.id.dialog_addvectoriallayer_field_fCreacionActuacion_layout);
		creacionActuacionCheck = (CheckBox) findViewById(R.id.dialog_addvectoriallayer_field_fCreacionActuacion_check);
		
		observaLayout = (LinearLayout) findViewById(R.id.dialog_addvectoriallayer_field_observa_layout);
		observaCheck = (CheckBox) findViewById(R.id.dialog_addvectoriallayer_field_observa_check);
		
		usuarioLayout = (LinearLayout) findViewById(R.id.dialog_addvectoriallayer_field_usuario_layout);
		usuarioCheck = (CheckBox) findViewById(R.id.dialog_addvectoriallayer_field_usuario_check);
		
		ubicacionLayout = (LinearLayout) findViewById(R.id.dialog_addvectoriallayer_field_ubicacion_layout);
		ubicacionCheck = (CheckBox) findViewById(R.id.dialog_addvectoriallayer_field_ubicacion_check);

		// ------------------------------------------------------------------------
		// Layer fields
		// ------------------------------------------------------------------------

		// Separator
		layerFieldsSeparator = findViewById(R.id.dialog_addvectoriallayer_layerfields__separator_view);

		// Add field
		layerFieldsLayout = (LinearLayout) findViewById(R.id.dialog_addvectoriallayer_layerfields_layout);
		addFieldButton = (ImageView) findViewById(R.id.dialog_addvectoriallayer_layerfields_addbutton);

		// Field list
		layerFieldsListLayout = (LinearLayout) findViewById(R.id.dialog_addvectoriallayer_layerfields_listlayout);

		// Symbology
		findViewById(R.id.dialog_addvectoriallayer_symbology_separator_view);
		findViewById(R.id.dialog_addvectoriallayer_symbology_layout);
		symbologyButton = (ImageView) findViewById(R.id.dialog_addvectoriallayer_symbology_button);

		// Loading
		findViewById(R.id.dialog_addvectoriallayer_loading_separator);
		loadingLayout = (LinearLayout) findViewById(R.id.dialog_addvectoriallayer_loading);

		// Bottom
		acceptButton = (Button) findViewById(R.id.dialog_addvectoriallayer_accept);

		// Default SRS shown to the user; buildLayer only uses its own 25830 fallback when this
		// text cannot be parsed.
		sridText.setText("4326");
		
		// Starts DataLoadTask with code 0 and argument 1 before the adapters below are set.
		new DataLoadTask(this, 0).execute(1);

		// Geometry types
		ArrayList<String> types = new ArrayList<String>();
		types.add("PUNTUAL");
		types.add("LINEAL");
		types.add("POLIGONAL");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.narrow_spinner_item, types);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		typeSpinner.setAdapter(adapter);

		ArrayList<Integer> scales = new ArrayList<Integer>();
		
		// Scale levels 0 to 21 inclusive, 22 entries, shared by the minimum scale and minimum
		// label scale adapters.
		for(int i=0; i<=21; i++)
		{
			scales.add(i);
		}
		
		ArrayAdapter<Integer> adapter2 = new ArrayAdapter<Integer>(activity, R.layout.narrow_spinner_item, scales);
		adapter2.setDropDownViewResource(R.layout.spinner_item);
		minScaleSpinner.setAdapter(adapter2);
		// Only the minimum spinners get the 0–21 adapter here; their SpinnerSelectionListener2
		// instances (codes 0 and 1) respond to selections. The enableForm call below re-enables
		// these spinners.
		maxScaleSpinner.setEnabled(false);
		
		minScaleSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this, 0));
		
		ArrayAdapter<Integer> adapter3 = new ArrayAdapter<Integer>(activity, R.layout.narrow_spinner_item, scales);
		adapter3.setDropDownViewResource(R.layout.spinner_item);
		minLabelScaleSpinner.setAdapter(adapter3);
		minLabelScaleSpinner.setEnabled(false);
		
		minLabelScaleSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this, 1));
		
		addFieldButton.setOnClickListener(new AddLayerClickListener2(this, 5));
		
		symbologyButton.setOnClickListener(new AddLayerClickListener2(this, 6));

		// Accept goes through AddLayerClickListener2 code 0; add-field and symbology use codes 5
		// and 6.
		acceptButton.setOnClickListener(new AddLayerClickListener2(this, 0));

		// Ends with the form shown and the loading indicator hidden, then locks the screen to
		// landscape through the map activity.
		enableForm();

		// Freeze screen orientation
		application.lockLandscape();
	}
}
