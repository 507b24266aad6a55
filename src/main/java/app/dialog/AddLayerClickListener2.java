/*
 * Handles every button of the new vector layer form, picking the behavior from the action code
 * fixed at construction rather than from the clicked view. Codes 1, 2 and 4 clear the name,
 * description and SRID fields. Code 3 opens the system folder picker, 5 pops up a sub-dialog for
 * adding an attribute column, and 0 validates the form and starts layer creation. Any other code
 * opens the symbology chooser. The listener reads and writes the form's public widgets directly,
 * so those widgets must already be bound when a click arrives.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.geo.tree.ClickHandler;
import app.geom.GeometryUtils;
import app.symbology.SymbologyChooserDialog;
import app.schema.ColumnType;

import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.dialog.layer.AddNewVectorialLayerActivityDialog;

import java.util.ArrayList;

public final class AddLayerClickListener2 implements View.OnClickListener {

    /**
     * Selects which switch branch runs in onClick; any value outside 0 to 5 falls to the default
     * branch.
     */
    private final int actionId;
    private final AddNewVectorialLayerActivityDialog dialog;

    public AddLayerClickListener2(AddNewVectorialLayerActivityDialog dialog, int actionId) {
        this.actionId = actionId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        final int actionId = this.actionId;
        final AddNewVectorialLayerActivityDialog dialog = this.dialog;

        switch (actionId){

            default:
                // Maps the spinner text to a numeric layer type, ignoring case: PUNTUAL gives 10,
                // LINEAL 20 and POTOGRAFIAS 40. Anything else, including a null selection, gives
                // 30; for example, a selected "lineal" yields 20.
                int layerType = "PUNTUAL".equalsIgnoreCase((String) dialog.typeSpinner.getSelectedItem()) ? 10 :
                        "LINEAL".equalsIgnoreCase((String) dialog.typeSpinner.getSelectedItem()) ? 20 :
                                "POTOGRAFIAS".equalsIgnoreCase((String) dialog.typeSpinner.getSelectedItem()) ? 40 :
                                        30;

                SymbologyChooserDialog symbologyChooserDialog = new SymbologyChooserDialog(dialog.activity, dialog.mapFragment, layerType);

                // The form is added to the chooser's chosen collection before show, so it is
                // already registered when the chooser first appears.
                symbologyChooserDialog.chosen.add(dialog);
                symbologyChooserDialog.show();

                break;

            case 3:

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                // The picked directory comes back through the form's activity result callback
                // under request code 9999, so that handler must check the same code.
                dialog.startActivityForResult(Intent.createChooser(intent, dialog.getString(R.string.choose_directory)), 9999);

                break;

            case 4:

                dialog.sridText.setText("");
                break;

            case 1:

                dialog.nameText.setText("");
                break;

            case 2:

                dialog.descriptionText.setText("");
                break;

            case 5:

                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(dialog.activity, android.R.style.Theme_Holo);

                View addDialogView = LayoutInflater.from(contextThemeWrapper).inflate(R.layout.addvectoriallayer_fieldadd_dialog, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
                builder.setView(addDialogView);
                builder.setTitle(dialog.activity.getString(R.string.add_field));

                EditText nameText = (EditText) addDialogView.findViewById(R.id.addvectoriallayer_fieldadd_name);
                Spinner typeSpinner = (Spinner) addDialogView.findViewById(R.id.addvectoriallayer_fieldadd_type);

                ArrayList<ColumnType> typeList = new ArrayList<ColumnType>();

                // Insertion order is the spinner order, and the spinner starts on its first entry,
                // so TEXT is the default column type.
                typeList.add(ColumnType.TEXT);
                typeList.add(ColumnType.INTEGER);
                typeList.add(ColumnType.DOUBLE);
                typeList.add(ColumnType.DATE);
                typeList.add(ColumnType.BOOLEAN);

                // The adapter renders each ColumnType through its toString. It uses the narrow
                // layout for the closed spinner and the normal item layout for the drop-down.
                ArrayAdapter<ColumnType> columnAdapter = new ArrayAdapter<ColumnType>(dialog.activity, R.layout.narrow_spinner_item, typeList);
                columnAdapter.setDropDownViewResource(R.layout.spinner_item);
                typeSpinner.setAdapter(columnAdapter);

                Button acceptButton = (Button) addDialogView.findViewById(R.id.addvectoriallayer_fieldadd_accept);

                Dialog alertDialog = builder.create();
                alertDialog.show();

                // The accept button is found in the inflated view, so its listener can still be
                // attached after show. The handler receives the name field, the type spinner and
                // the alert they belong to.
                acceptButton.setOnClickListener(new ClickHandler(dialog, nameText, typeSpinner, alertDialog, 2));

                break;

            case 0:

                // Hides the add area and disables every input, including each existing field row,
                // while the loading indicator shows. The form is re-enabled only on the rejection
                // path at the end of this branch.
                dialog.addLayout.setVisibility(View.GONE);

                //inhabilitar todos los widget de entrada
                boolean validSrid = false;
                dialog.nameText.setEnabled(false);
                dialog.descriptionText.setEnabled(false);
                dialog.pathText.setEnabled(false);
                dialog.typeSpinner.setEnabled(false);
                dialog.sridText.setEnabled(false);
                dialog.nameClearButton.setEnabled(false);
                dialog.descriptionClearButton.setEnabled(false);
                dialog.pathButton.setEnabled(false);
                dialog.sridClearButton.setEnabled(false);
                dialog.addFieldButton.setEnabled(false);
                dialog.symbologyButton.setEnabled(false);
                dialog.acceptButton.setEnabled(false);
                dialog.layerFieldsListLayout.setEnabled(false);
                for (View fieldView : dialog.fieldViews) {
                    fieldView.setEnabled(false);
                    fieldView.setVisibility(View.GONE);
                }
                dialog.loadingLayout.setVisibility(View.VISIBLE);

                //obtener el nombre e id de la nueva capa
                String name = dialog.nameText.getText().toString();
                String entityName = dialog.normalizeId(name);
                //obtener los datos de la capa introducidos y comprobar su validez

                String srid = dialog.sridText.getText().toString();

                boolean validName = dialog.isValidName(name);
                // cancel stays true unless four things hold: the name and id are valid, the SRID
                // parses to a valid code, and the duplicate check passes without throwing. Any
                // failure ends in enableForm.
                boolean cancel = true;

                if(validName && dialog.isValidId(entityName)){

                    if (srid != null){

                        try{
                            // An empty or non-numeric SRID makes parseInt throw. The exception is
                            // logged, validSrid stays false and the invalid-SRID toast is shown.
                            validSrid = GeometryUtils.isValidSrid(Integer.parseInt(srid));
                        }catch(Exception e){
                            AddNewVectorialLayerActivityDialog.LOG.error("Error al comprobar el sistema de referencia", e);
                        }

                        if(!validSrid){
                            Toast.makeText(dialog, dialog.activity.getString(R.string.error_invalidsrid), Toast.LENGTH_LONG).show();
                        }
                    }

                    if (validSrid) {

                        //obtener el nombre del fichero
                        String file = entityName + ".sqlite";

                        try{
                            // The layer file is entityName plus ".sqlite", so an entityName of
                            // "rios" gives "rios.sqlite". An exception here shows a creation error
                            // toast and leaves cancel true.
                            cancel = !dialog.checkNotDuplicate(entityName, file);
                        }catch(Exception e){
                            Toast.makeText(dialog, dialog.activity.getString(R.string.error_creating_vectorial_layer), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                // Only the layer id goes to the task as a parameter; the task gets the form itself
                // through its constructor.
                if(!cancel){

                    //crear un hilo asíncrono encargado de la creación de la capa con el nombre e id indicados
                    CreateVectorialLayerTask createTask = new CreateVectorialLayerTask(dialog);

                    //obtenemos el id de la capa
                    String[] params = new String[] { entityName };

                    //informamos al task para que cree la capa
                    createTask.execute(params);

                }else{
                    // Undoes the disabling done at the start of this branch so the user can
                    // correct the input.
                    dialog.enableForm();
                }

                break;
        }
    }
}
