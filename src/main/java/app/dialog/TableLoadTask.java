/*
 * Runs background work for AddRasterLayerDialog in two modes. Mode 0 builds the dialog's raster
 * layer and saves it, then reloads the project or shows an error. Mode 1 runs an AsyncTask2 passed
 * to execute and expects a list of table names back, which fills the dialog's table spinner. Both
 * modes end by calling setReadyState on the dialog, except when a non-MBTiles source has no
 * tables, which closes the dialog.
 */
package app.dialog;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import app.op.AsyncTask2;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtdrd.R;

import java.util.List;

/**
 * Tarea para realizar la consulta de las tablas de un fichero en el worker de Android
 */
public final class TableLoadTask extends AsyncTask<Object, Boolean, Object> {

    /**
     * 0 saves the layer; any other value lists tables.
     */
    public int mode;

    public final AddRasterLayerDialog dialog;

    public TableLoadTask(final AddRasterLayerDialog dialog) {
        this.mode=0;
        this.dialog = dialog;
    }

    public TableLoadTask(final AddRasterLayerDialog dialog, final int mode) {
        this.mode=mode;
        this.dialog = dialog;
    }

    /**
     * Always selects table-listing mode; the operation to run comes from the execute arguments in
     * doInBackground, not from this parameter.
     */
    public TableLoadTask(final AddRasterLayerDialog dialog, final Object operation) {
        this.mode=1;
        this.dialog = dialog;
    }
    /**
     * Primeros pasos en la carga
     */
    @Override
    public void onPreExecute() {
        switch(this.mode){
            case 0:
                super.onPreExecute();
                break;
            default:
                super.onPreExecute();
                break;

        }
    }

    /**
     * Acciones concurrentes a la carga
     */
    @Override
    public void onProgressUpdate(Boolean... progress) {
        switch(this.mode){
            case 0:
                //Actualizar alguna indicación sobre el progreso
                break;
            default:
                super.onProgressUpdate(progress);
                break;

        }
    }

    /**
     * Acciones posteriores a la carga
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onPostExecute(Object postAction) {
       switch(mode){
           case 0:
                // Mode 0 always gets an Integer from doInBackground: 1 on success, -1 on failure.
                final int result = (Integer) postAction;
                if (result > 0) {
                    this.dialog.context.reloadProject();
                    this.dialog.context.addGoogleMapLayer();
                    this.dialog.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    this.dialog.dismiss();
                } else {
                    FragmentHelpers.showStringToastForHost(this.dialog.context,
                            R.string.error_creating_raster_layer,
                            this.dialog.context,
                            Toast.LENGTH_SHORT);
                }
                // Runs after both success and failure so the form becomes usable again.
                this.dialog.setReadyState();
                break;
           default:
               // A null list means the operation threw or was missing, and it is handled like an
               // empty list.
               final List<String> tables = (List<String>) postAction;
               if (tables != null && tables.size() > 0) {

                   final ArrayAdapter<String> tablesAdapter = new ArrayAdapter<String>(
                           this.dialog.context, R.layout.narrow_spinner_item, tables);
                   tablesAdapter.setDropDownViewResource(R.layout.spinner_item);
                   this.dialog.tableSpinner.setAdapter(tablesAdapter);
                   // The spinner shows the tables and is enabled, so the user can pick a
                   // different one.
                   this.dialog.tableSpinner.setEnabled(true);

               } else {
                   // MBTiles sources need no table, so an empty result falls through to
                   // setReadyState; any other source closes the dialog.
                   if (!"MBTILES".equals(
                           AddRasterLayerDialog.extensionOf(dialog.file.toString()))) {
                       //Las tablas son obligatorias para cualquier fuente de datos distinta de MBTiles
                       /*
                        *Mensaje de error en caso de que no se encuentren
                        * tablas compatibles
                        */

                       Toast.makeText(this.dialog.context, this.dialog.context.getString(R.string.nocompatibletables),
                               Toast.LENGTH_SHORT).show();
                       this.dialog.context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                       this.dialog.dismiss();
                       // Returns early so setReadyState is not called on a dialog that was just
                       // dismissed.
                       return;
                   }
               }
               this.dialog.setReadyState();
       }

    }

    /**
     * Carga en background de la lista de tablas compatibles en la fuente de datos
     */
    @Override
    public Object doInBackground(Object... operations) {
        Object result=null;
        switch (mode) {
            case 0:
                try {
                    final RasterLayer newLayer = AddRasterLayerDialog.buildLayer(dialog);
                    dialog.fileHelper.addLayer(newLayer);
                    result = 1;
                } catch (final Exception e) {
                    result = -1;
                }
                break;
            default:
                // Requires execute to be called with an AsyncTask2 array; only its first element
                // is run.
                final AsyncTask2 operation = ((AsyncTask2[])operations)[0];
                if (operation != null) {
                    try {
                        result = (List) operation.run();
                    } catch (Exception e) {
                        AddRasterLayerDialog.LOG.error("Error al ejecutar operaci\u00c3\u00b3n",e);
                        result = null;
                    }
                }
                break;

        }
        return result;
    }

}
