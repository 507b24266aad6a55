package app.dialog;

import android.os.AsyncTask;
import android.widget.Toast;

import app.photo.metadata.PhotoLayerManager;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.dialog.layer.AddNewVectorialLayerActivityDialog;

import java.io.File;

/**
 * Background task that creates a new vector layer from the dialog's form and then registers it on
 * the UI thread. A null result means the creation failed.
 */
public final class CreateVectorialLayerTask extends AsyncTask<String, Boolean, Layer> {
    public String srid;
    public String layerType;
    public final AddNewVectorialLayerActivityDialog dialog;

    public CreateVectorialLayerTask(AddNewVectorialLayerActivityDialog dialog) {
        this.dialog=dialog;
    }

    /**
     * Runs on the UI thread. A null layer is thrown into the same catch as a failing repository or
     * reload call, so every failure shows the toast and deletes selectedFile if this task created
     * it. The dialog is finished on success; enableForm runs on the failure path.
     */
    @Override
    public void onPostExecute(Layer layer) {
        try {

            if(layer!=null){
                //Añadir capa a la base de datos
                dialog.layerRepository.addLayer(layer);
                //Actualizar gestor de capas
                dialog.application.reloadProject();
                dialog.application.addGoogleMapLayer();
                dialog.application.mapFragment.updateUi();
                dialog.finish();
            }else{
                // Throwing here sends a null result down the shared failure path.
                throw new Exception();
            }
        }catch (Exception e){
            FragmentHelpers.showStringToastForHost(dialog.application, R.string.error_creating_vectorial_layer,dialog.application,Toast.LENGTH_SHORT);
            // Deletes the file this task started, so a retry with the same name does not find it
            // already there.
            if(!fileExisted && dialog.selectedFile!=null && dialog.selectedFile.exists()){
                dialog.selectedFile.delete();
            }
            //Al finalizar la creación, se reactiva la UI
            dialog.enableForm();
        }
    }

    private boolean fileExisted;

    /**
     * Reads the form on the UI thread before doInBackground starts. The background step uses only
     * these copies of srid and layer type.
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.srid = this.dialog.sridText.getText().toString();
        this.layerType = (String) this.dialog.typeSpinner.getSelectedItem();
    }

    @Override
    public void onProgressUpdate(Boolean... values) {

    }

    /**
     * attributes[0] is the layer name. It is the table name and, with ".sqlite" added, the file
     * name: "roads" gives "roads.sqlite" with table "roads". Any exception returns null.
     */
    @Override
    public VectorialLayer doInBackground(String... attributes) {
        VectorialLayer layer = null;
        try {
            String filename = attributes[0] + ".sqlite";

            String tablename = attributes[0];
            // Used when the srid text does not parse, for example when it is empty or "abc".
            int srid = 25830;
            // Tipo de geometría de la capa; por defecto, poligonal
            int type = 30;
            try{
                srid = Integer.parseInt(this.srid);
            }catch (Exception e){
                //Error al parsear el srid. Será el valor por defecto
            }
            // These run before createTable, which reads dialog.selectedFields.
            AddNewVectorialLayerActivityDialog.prefixFieldNames(this.dialog);
            AddNewVectorialLayerActivityDialog.addSpecialFields(this.dialog);
            String filePath = FileUtils2.buildFilePath(filename, "data");
            // Set before anything is created, so onPostExecute can delete the file if a later step
            // fails.
            this.dialog.selectedFile = new File(filePath);
            this.fileExisted = this.dialog.selectedFile.exists();
            // Matching ignores case. An unrecognised type keeps the default of 30.
            if ("PUNTUAL".equalsIgnoreCase(this.layerType)) type = 10;
            else if ("POTOGRAFIAS".equalsIgnoreCase(this.layerType)) type = 40;
            else if ("LINEAL".equalsIgnoreCase(this.layerType)) type = 20;
            else if ("POLIGONAL".equalsIgnoreCase(this.layerType)) type = 30;

            // Type 40 creates no database or table here. The layer is only built and handed to
            // PhotoLayerManager.
            if(type==40){
                layer = AddNewVectorialLayerActivityDialog.buildLayer(this.dialog);
                PhotoLayerManager photoLm = PhotoLayerManager.getInstance();
                // A layer without an id is returned as it is, without asking for a manager.
                if(PhotoLayerManager.hasNoId(layer)) return layer;
                photoLm.getManager(layer);
            }else{
                // The database must exist before the table can be created in it.
                this.dialog.fileChecker.createDatabase(this.dialog.activity,filename);
                this.dialog.fileChecker.createTable(filename, tablename, this.dialog.selectedFields, srid, type);
                layer = AddNewVectorialLayerActivityDialog.buildLayer(this.dialog);
            }
        } catch (Exception e) {
            layer = null;
        }
        return layer;
    }
}
