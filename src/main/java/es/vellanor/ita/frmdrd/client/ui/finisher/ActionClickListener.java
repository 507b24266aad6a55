/*
 * Handles the clicks on a finisher's action buttons. Each instance is bound to one
 * RenraNexFinisher host and one action code. Delete and exit only open confirmation dialogs, and
 * those dialogs' listeners do the work later. Viewing pictures starts PictureListActivity. Saving
 * checks the numeric inputs, gathers the values of supported input views into a FeatureData, sets
 * that on the host's entity and calls host.save(). All state read or written here lives on the
 * host: entity, inputViews, fieldDescriptors, uuid, creationDate and checkBox.
 */
package es.vellanor.ita.frmdrd.client.ui.finisher;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.vividsolutions.jts.geom.Point;

import app.schema.ColumnDef;
import app.schema.ColumnType;

import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.service.values.KeyValuePair;
import es.vellanor.ita.frmdrd.PictureListActivity;
import es.vellanor.ita.frmdrd.util.DataUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class ActionClickListener implements View.OnClickListener {

    public final RenraNexFinisher host;
    /**
     * Action code: 0 deletes, 1 shows pictures and 2 saves. Any other value asks whether to exit
     * without saving.
     */
    public final int action;

    public ActionClickListener(RenraNexFinisher finisher, int action) {
        this.action=action;
        host=finisher;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                deleteFeatureAction(view);
                break;
            case 1:
                viewPicturesAction(view);
                break;
            case 2:
                saveAction(view);
                break;
            default:
                exitAction(view);
                break;// Cancel
        }

    }

    /**
     * Manage cancel or exit options.
     */

    private void exitAction(View view) {
        // Accept calls host.onCancel() through ExitDialogListener. Cancel only closes the dialog
        // and leaves the form as it is.
        AlertDialog.Builder dialog = new AlertDialog.Builder(host.themeWrapper);
        dialog.setTitle(R.string.exit_nosave)
                .setPositiveButton(R.string.accept, new ExitDialogListener(host, 1))
                .setNegativeButton(R.string.cancel, new ExitDialogListener(host, 0))
                .create()
                .show();
    }

    /**
     * Save information about this suspension point
     */
    private void saveAction(View view) {

        // When entity is null nothing is checked or saved, so the click has no effect.
        Entity entity = host.entity;
        HashMap<String, View> inputViews = host.inputViews;

        FeatureData data = null;

        // valid stays true unless a numeric field fails to parse or the loop throws. Each failing
        // field shows its own toast, so several bad fields give several messages.
        boolean valid = true;
        if (entity != null) {

            try {
                // Validation of numeric fields
                for (ColumnDef field : host.fieldDescriptors) {
                    // Skips hidden fields other than f_actuacion, and any field the entity lacks.
                    // Because && binds tighter than ||, the hasEntityField test applies to every
                    // field, hidden or not.
                    if (RenraNexFinisher.hiddenFieldNames.contains(field.name) && !field.name.equalsIgnoreCase("f_actuacion") || !host.hasEntityField(field.name)) {
                        continue;
                    }

                    String name = field.name;

                    // Only INTEGER and DOUBLE columns are checked, and empty text counts as valid.
                    // Example: "12" passes, but "12.5" fails Integer.parseInt and marks the form
                    // invalid.
                    if (field.type == ColumnType.INTEGER) {
                        View view1 = inputViews.get(name);

                        // Get the data in this field
                        if (view1 != null && ((EditText) view1).getText() != null) {
                            String value = ((EditText) view1).getText().toString();
                            if (value != null && !"".equalsIgnoreCase(value)) {
                                try {
                                    Integer.parseInt(value);
                                } catch (Exception e) {
                                    valid = false;
                                    Toast.makeText(host.context, host.context.getResources()
                                            .getString(R.string.edit_errorvalidation_field) + " " + name, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }
                    } else if (field.type == ColumnType.DOUBLE) {

                        // Get the data in this field
                        View view1 = inputViews.get(name);

                        if (view1 != null && ((EditText) view1).getText() != null) {
                            String value = ((EditText) view1).getText().toString();
                            if (value != null && !"".equalsIgnoreCase(value)) {
                                try {
                                    Double.parseDouble(value);
                                } catch (Exception e) {
                                    valid = false;
                                    Toast.makeText(host.context, host.context.getResources()
                                            .getString(R.string.edit_errorvalidation_field) + " " + name, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any unexpected error during checking blocks the save and shows the general
                // validation message instead of a per-field one.
                valid = false;

                Toast.makeText(host.context, host.context.getResources()
                        .getString(R.string.edit_errorvalidation), Toast.LENGTH_LONG)
                        .show();

            }
        }

        if (valid == true && entity != null) {
            // The loading indicator is shown before the data is built and is not hidden anywhere
            // in this method.
            host.showLoading(host.context.getResources().getString(R.string.savingsuspensionpoints));

            if (entity != null) {
                if (inputViews != null) {
                    List<DataField> dataFields = new ArrayList<DataField>();
                    data = new FeatureData();
                    View view1 = null;
                    String value = null;

                    // Good, set to the entity
                    for (String name : inputViews.keySet()) {

                        view1 = inputViews.get(name);

                        DataField fieldData = new DataField();

                        if (view1 instanceof Switch) {
                            fieldData.setFieldName(name);
                            // The checked state is stored as the decimal string of
                            // DataUtils.boolean2int's result.
                            int data1 = DataUtils.boolean2int(((Switch) view1).isChecked());
                            value = data1 + "";
                        } else if (view1 instanceof Button) {// Dates
                            fieldData.setFieldName(name);
                            // Buttons whose name starts with "f_" (any case) show dates in
                            // DataUtils.DATE_FORMAT, and they are stored as Unix seconds. For
                            // example, a date at 1,700,000,000,000 ms becomes "1700000000". Text
                            // that does not parse is stored exactly as shown.
                            if (name.toLowerCase().startsWith("f_") && view1 != null) {
                                try {
                                    // Convert to date from string
                                    Date date = DataUtils.DATE_FORMAT.parse(((Button) view1).getText().toString());
                                    long time = date.getTime() / 1000;
                                    value = time + "";
                                } catch (ParseException e) {
                                    value = ((Button) view1).getText().toString();
                                }
                            } else {
                                value = ((Button) view1).getText().toString();
                            }
                        } else if (view1 instanceof EditText) {
                            fieldData.setFieldName(name);
                            value = ((EditText) view1).getText().toString();
                        } else if (view1 instanceof Spinner) {
                            fieldData.setFieldName(name);
                            // The spinner's items must be KeyValuePair objects, and the key, not
                            // the displayed text, is saved.
                            value = ((KeyValuePair) ((Spinner) view1).getSelectedItem()).getKey();
                        } else {
                            continue;
                        }

                        fieldData.setFieldValue(value);
                        dataFields.add(fieldData);
                    }

                    // Also add an f_actuacion field with the current time
                    DataField f_actuacion = new DataField();
                    f_actuacion.setFieldName("f_actuacion");
                    f_actuacion.setFieldValue(String.valueOf(new Date().getTime() / 1000));
                    dataFields.add(f_actuacion);

                    if (dataFields.size() > 0) {
                        data.setDataFields(dataFields.toArray(new DataField[dataFields.size()]));
                    }
                }

                // Now fill data with the complete suspension point
                if (host.uuid != null) {
                    FeatureData target = data == null ? (data = new FeatureData()) : data;
                    DataField dataField = new DataField();
                    dataField.setFieldName("c_uuid");
                    dataField.setFieldValue(host.uuid);
                    RenraNexFinisher.addDataField(target, dataField);

                }
                if (host.creationDate != null) {
                    FeatureData target = data == null ? (data = new FeatureData()) : data;
                    DataField dataField = new DataField();
                    dataField.setFieldName("f_creacion");
                    dataField.setFieldValue(host.creationDate);
                    RenraNexFinisher.addDataField(target, dataField);

                }
            }

            // The FeatureData built above is set on the entity before host.save() is called, so
            // the save works on the new values.
            entity.setData(data);

            // Save the entity
            host.save();
        }
    }

    /**
     * View all pictures associated to this suspension point
     */
    private void viewPicturesAction(View view) {
        // The host's uuid and the entity's picture label travel as the UUID_KEY and LABEL_KEY
        // extras.
        Intent intent = new Intent(host.context, PictureListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("UUID_KEY", host.uuid);
        bundle.putString("LABEL_KEY", host.entity.getPictureLabel());
        if (host.entity instanceof Feature) {
            // For features, the geometry's centroid supplies the GPS extras: Y becomes latitude
            // and X becomes longitude.
            Point point = ((Feature) host.entity).getGeometry().getCentroid();
            bundle.putDouble("LATITUDE_GPS", point.getY());
            bundle.putDouble("LONGITUDE_GPS", point.getX());
        }
        intent.putExtras(bundle);
        host.context.startActivity(intent);
    }

    /**
     * Remove this suspension point
     */

    private void deleteFeatureAction(View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(host.themeWrapper);
        // The check box is stored on the host so DeleteDialogListener can read it when accept is
        // pressed. It must be set before that listener runs.
        View dialogView = host.parentActivity.getLayoutInflater().inflate(R.layout.deletefeature_dialog, null);
        host.checkBox = (CheckBox) dialogView.findViewById(R.id.deletefeature_picturescheck);
        // Accept (action 1) deletes the entity, and its pictures too when the box is ticked.
        // Cancel (action 0) closes the host.
        dialog.setView(dialogView)
                .setPositiveButton(R.string.accept, new DeleteDialogListener(this, 1))
                .setNegativeButton(R.string.cancel, new DeleteDialogListener(this, 0))
                .create()
                .show();
    }

}
