/*
 * Handles two spinners of the SQLite layer import dialog, chosen by mode. Mode 0 reacts to the
 * chosen table: FDO, OGC GeoPackage, geometry-less, multipoint, composite-key or non-integer-key
 * sources get a modal alert and disabled fields. For an accepted table it fills the id and name
 * fields and sets the owner's vectorialType from its geometry type. Any other mode treats the
 * choice as a minimum scale and rebuilds the maximum label scale spinner so it offers only values
 * from that minimum up to 21.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import es.vellanor.ita.crtdrd.R;

import app.listeners.CancelListener;
import app.listeners.MapActivity;
import app.schema.ColumnDef;
import app.schema.ColumnType;
import db.spatial.meta.SpatialIndexedTable;
import db.spatial.meta.TableInfo;

import java.util.ArrayList;

public final class SpatialTypeSpinnerListener implements AdapterView.OnItemSelectedListener {
	public final int mode;
	public final AddSqliteLayerDialog owner;
	public final MapActivity context;

	public SpatialTypeSpinnerListener(AddSqliteLayerDialog addSqliteLayerDialog, MapActivity mapActivity, int id) {
		this.mode = id;
		this.owner = addSqliteLayerDialog;
		this.context = mapActivity;
	}

	@Override
	public final void onItemSelected(AdapterView arg0, View arg1, int arg2,
			long arg3) {

		switch (mode) {
		case 0:
			Dialog dv = null;
			// Stored before the position test, so position 0 also lands in layerSource.
			owner.layerSource = (TableInfo) arg0.getItemAtPosition(arg2);

			// Position 0 only disables accept; the fields keep their values.
			if (arg2 == 0) {
				owner.acceptButton.setEnabled(false);
			} else {
				String msg = null;
				boolean supported = true;
				// Any other position must hold a TableInfo, or the cast above fails.
				final TableInfo selectedLayer = owner.layerSource;
				// Si es una capa FDO o OGC no vectorial se muestra mensaje indicando que no es soportado por la versión actual
				if ("FDO_OGR".equalsIgnoreCase(selectedLayer.spatialiteVersion)) {
					msg = owner.hostActivity.getString(R.string.spacial_type_FDO_not_supported);
					supported = false;
				} else if ("OGC_GPKG".equalsIgnoreCase(selectedLayer.spatialiteVersion)) {
					msg = owner.hostActivity.getString(R.string.spacial_type_OGC_not_supported);
					supported = false;
				} else if (!"SQLITE".equalsIgnoreCase(selectedLayer.spatialiteVersion) && owner.layerSource instanceof SpatialIndexedTable) {
					final SpatialIndexedTable indexedTableInfo = (SpatialIndexedTable) owner.layerSource;						
					if ("MULTIPOINT".equalsIgnoreCase(indexedTableInfo.geometryColumn.geometryType)){
						msg = owner.hostActivity.getString(R.string.not_possible_import_multipoint);
						supported = false;							
					} else if (selectedLayer.primaryKeys.size() > 1){
						// Clave primaria compuesta	
						msg = owner.hostActivity.getString(R.string.composite_key_error);
						supported = false;
					} else if (selectedLayer.primaryKeys.size() == 1 && !((ColumnDef) selectedLayer.primaryKeys.get(0)).type.equals(ColumnType.INTEGER)){
						// Tipo de clave incorrecto
						msg = (this.owner.hostActivity.getString(R.string.key_field_not_integer)) + ((ColumnDef) selectedLayer.primaryKeys.get(0)).type.name() + ".";
						supported = false;
					}
				} else {
					msg = owner.hostActivity.getString(R.string.no_geometry);
					supported = false;
				}

				// A rejected table clears and disables the fields, then shows an alert that cannot
				// be dismissed by touching outside it.
				if (supported == false) {
					this.owner.idText.setText("");
					this.owner.nameText.setText("");
					this.owner.descrText.setText("");
					this.owner.disableFields();
					dv = new AlertDialog.Builder(context).
							setTitle(context.getString(R.string.add_new_vectorial_layer_fromsqlite)).
							setMessage(msg).setPositiveButton(R.string.accept, new CancelListener(this, 4)).create();
					dv.setCanceledOnTouchOutside(false);
					dv.show();
				} else {						
					this.owner.enableFields();
					final String tableName = this.owner.layerSource.tableName;
					// Id derivation: "Mi Capa-Ñu" lowercases to "mi capa-ñu", spaces and hyphens
					// become underscores, and ñ becomes ni, giving "mi_capa_niu".
					this.owner.idText.setText(tableName != null? tableName.toLowerCase().replace(' ', '_')
							.replace('-', '_')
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
							.replace("ü", "u"):
							null);
					
					this.owner.nameText.setText(this.owner.layerSource.tableName);	
					
					// This cast holds because supported stays true only in the SpatialIndexedTable
					// branch.
					final String geomType =
							((SpatialIndexedTable)this.owner.layerSource).geometryColumn.geometryType;
					// 10: puntos, 20: líneas, 30: polígonos
					int layerType = 0;
					if ("POINT".equalsIgnoreCase(geomType)) {
						layerType = 10;
					} else if ("LINESTRING".equalsIgnoreCase(geomType) || 
							"MULTILINESTRING".equalsIgnoreCase(geomType)) {
						layerType = 20;
					} else if ("POLYGON".equalsIgnoreCase(geomType) || 
							"MULTIPOLYGON".equalsIgnoreCase(geomType)) {
						layerType = 30;
					} else{
						// Any other geometry type returns with the fields enabled and
						// vectorialType unchanged.
						return;
					}
					this.owner.vectorialType = layerType;
				}
			}

			break;
		default:
			// With a minimum of 15 the list is 15 to 21, seven values, and 21 is selected; a
			// minimum above 21 gives an empty list, so the selection is skipped.
			final int minMaxScale = (Integer) arg0.getItemAtPosition(arg2);
			final ArrayList<Integer> maxLabelScaleValues = new ArrayList<Integer>();
			for (int scaleValue = minMaxScale; scaleValue <= 21; scaleValue++) 
				maxLabelScaleValues.add(scaleValue);
			final ArrayAdapter<Integer> maxLabelScaleAdapter = new ArrayAdapter<Integer> (this.context, R.layout.narrow_spinner_item, maxLabelScaleValues);
			maxLabelScaleAdapter.setDropDownViewResource(R.layout.spinner_item);
			this.owner.maxLabelScaleSpinner.setAdapter(maxLabelScaleAdapter);
			if (maxLabelScaleValues.size() > 0)
				owner.maxLabelScaleSpinner.setSelection(maxLabelScaleValues.size() - 1);
			owner.maxLabelScaleSpinner.setEnabled(true);
			break;
		}

	}

	@Override
	public final void onNothingSelected(AdapterView arg0) {
	}

}
