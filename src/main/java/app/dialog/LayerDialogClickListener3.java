/*
 * Handles the two buttons of the layer import and inspection dialog held by an ImportDialogHolder.
 * Action 0 builds a picker of the layer's attribute names, taken from SQLite column definitions or
 * from the PhotoField enum depending on the DAO the factory resolves, and hands choices to
 * ListItemClickListener2. Any other action locks the form, checks the name, writes name,
 * description, ranges and label expression into the layer, saves all layers through the holder's
 * LayerConfigManager, refreshes the activity's list and closes the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Range;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;

import java.util.ArrayList;
import java.util.List;

import app.dao.CrtDaoFactory;
import app.listeners.MapActivity;
import app.photo.metadata.PhotoField;
import app.schema.ColumnDef;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;
import es.vellanor.ita.crtdrd.photos.dao.impl.AbstractPhotoDAO;

//Este clicklistener es llamado tanto por el aceptar del cuadro de diálogo de importación e inspección de capas 
//como por el que obtiene atributos de entrada para posterior uso.
public final class LayerDialogClickListener3 implements View.OnClickListener {

	// 0: selector de campos, otro: aceptar
	public final int action;
	public final ImportDialogHolder dialog;
	
	public LayerDialogClickListener3(ImportDialogHolder dialog, int action) {
		this.action=action;
		this.dialog=dialog;
	}

	@Override
	public void onClick(final View button) {
		switch (action) {
		case 0: {
			Layer layer = dialog.layer;
			final MapActivity activity = dialog.activity;
			try {
				CrtDaoFactory daoFactory = CrtDaoFactory.getInstance(activity);
				// The cast expects the holder's layer to be a VectorialLayer; any exception here
				// or below ends in the catch, which logs and shows the same error toast as
				// unsupported layers.
				final OverlapFeatureDAO featureDAO = daoFactory.resolveVectorFeatureDao((VectorialLayer)layer);
				final AlertDialog fieldPickerDialog;
				if (featureDAO instanceof BaseSpatiaLiteFeatureDAO) {
					final BaseSpatiaLiteFeatureDAO photoFeatureDAO = (BaseSpatiaLiteFeatureDAO)featureDAO;
					final List<ColumnDef> fields = photoFeatureDAO.getSqliteFields((VectorialLayer)layer);
					final ArrayList<String> fieldNames = new ArrayList<String>();
					for (final ColumnDef col : fields) {
						// The geometry column is left out, compared case-insensitively, so only
						// attribute columns can be picked.
						if (!"geometry".equalsIgnoreCase(col.name)) { // ojo magic string
							fieldNames.add(col.name);
						}
					}
					final CharSequence[] nameArray = fieldNames
							.toArray(new CharSequence[fieldNames.size()]);					
					final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setItems(nameArray, new ListItemClickListener2(dialog,fieldNames,0));// layer de un sqlite
					fieldPickerDialog = builder.create();
				} else if (featureDAO instanceof AbstractPhotoDAO) { // capas de fotos
					final ArrayList<String> fieldNames = new ArrayList<String>();
					for (final PhotoField col : PhotoField.values()) {
						// Photo layers offer every PhotoField except geometry and image_file,
						// listed by enum constant name.
						if (!col.equals(PhotoField.geometry) && !col.equals(PhotoField.image_file)) {
							fieldNames.add(col.name());
						}
					}
					final CharSequence[] nameArray = fieldNames
							.toArray(new CharSequence[fieldNames.size()]);					
					final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setItems(nameArray, new ListItemClickListener2(dialog,fieldNames,1));// capa de fotos
					fieldPickerDialog = builder.create();
				} else { // otros tipos de capa no soportados
					Toast t = Toast.makeText(activity, activity.getString(R.string.errorgettingfields), Toast.LENGTH_SHORT);
					t.show();
					return;
				}
				fieldPickerDialog.show();
			} catch (Exception ex) {
				ImportDialogHolder.LOG.error(ex);
				FragmentHelpers.showStringToastForHost(activity, R.string.errorgettingfields, activity, Toast.LENGTH_SHORT);					
			}
			return;
		}
		default: {
			// Everything editable is disabled and hidden and the loading view shown before values
			// are read, so the form cannot change during the save.
			dialog.acceptButton.setVisibility(View.GONE);
			final EditText nameEditText = dialog.nameEditText;
			nameEditText.setEnabled(false);
			final EditText descriptionEditText = dialog.descriptionEditText;
			descriptionEditText.setEnabled(false);
			final Spinner minScaleSpinner = dialog.minScaleSpinner;
			minScaleSpinner.setEnabled(false);
			final Spinner maxScaleSpinner = dialog.maxScaleSpinner;
			maxScaleSpinner.setEnabled(false);
			final View optionsView = dialog.optionsView;
			optionsView.setEnabled(false);
			optionsView.setVisibility(View.GONE);
			for (final View view : dialog.editableViews) {
				view.setEnabled(false);
				view.setVisibility(View.GONE);
			}
			dialog.loadingView.setVisibility(View.VISIBLE);
			final String name = nameEditText.getText().toString();
			final String description = descriptionEditText.getText().toString();
			// The casts expect Integer items in the four scale spinners; the max spinners get them
			// from the adapters LayerSpinnerListener builds.
			final Integer minScale = (Integer) minScaleSpinner.getSelectedItem();
			final Integer maxScale = (Integer) maxScaleSpinner.getSelectedItem();
			final Integer minLabelScale = (Integer) dialog.minLabelScaleSpinner.getSelectedItem();
			final Integer maxLabelScale = (Integer) dialog.maxLabelScaleSpinner.getSelectedItem();
			final String labelExpression = dialog.labelExpressionEditText.getText().toString();
			final MapActivity activity = dialog.activity;
			boolean hasErrors = false;
			// el nombre necesita al menos 3 caracteres
			if (name == null || name.length() < 3) {
				// For example "ab" shows the too-short toast, while "abc" passes.
				FragmentHelpers.showStringToastForHost(activity, R.string.error_name_tooshort, activity, Toast.LENGTH_LONG);
				hasErrors = true;
			}
			// On error the layer is left unchanged and the dialog stays open; enableControls
			// undoes the locking on both paths.
			if (hasErrors) {
				dialog.enableControls();
			} else {
				final Layer layer = dialog.layer;
				layer.setName(name);
				layer.setDescripcion(description);
				// Minimum comes first, e.g. 10 and 18 give Range(10, 18); LayerSpinnerListener
				// fills each max spinner only with values from the chosen minimum up to 21.
				layer.setRange(new Range(minScale.intValue(), maxScale.intValue()));
				layer.setLabelRange(new Range(minLabelScale.intValue(), maxLabelScale.intValue()));
				layer.setLabelExpression(labelExpression);
				// The layer object is changed in place, so saving all layers and then refreshing
				// the list keeps the new settings and shows them.
				dialog.layerConfigManager.saveLayers();
				activity.refreshLayerList();
				dialog.enableControls();
				// Orientation goes back to the sensor before dismissing, as on the other closing
				// paths of these dialogs.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				dialog.dismiss();
			}
			return;
		}
		}
	}

}
