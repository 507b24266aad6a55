/*
 * Runs background work for MapServiceCatalogDialog in one of two modes. Mode 0 saves a raster
 * layer through the dialog's layer settings and, on the UI thread, reloads the project and closes
 * the catalog, or shows an error. Any other mode checks whether a URL is reachable and writes the
 * answer into the catalog's urlValid field, which validateUrl polls while it waits.
 */
package app.dialog;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import app.geom.UrlUtils;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtdrd.R;

public final class LayerCreationTask extends AsyncTask<Object,Boolean,Object> {

    public final MapServiceCatalogDialog catalogDialog;
    public final int mode;

    public LayerCreationTask(final MapServiceCatalogDialog catalogDialog, int mode) {
        this.mode=mode;
        this.catalogDialog = catalogDialog;
    }

    @Override
    public void onProgressUpdate(Boolean... values) {
        switch(this.mode){
            case 0:
                break;
            default:
                super.onProgressUpdate(values);
                break;

        }
    }

    /**
     * In mode 0 the first argument must be a Layer; in any other mode it must be the URL String to
     * test.
     */
    @Override
    public Object doInBackground(Object... args) {

        switch(this.mode){
            case 0:
                try{
                    catalogDialog.settings.addLayer((Layer)args[0]);
                    // 1 means success and -1 failure; onPostExecute only checks the sign.
                    return 1;
                } catch (final Exception e) {
                    return -1;
                }
            default:
                // Written here on the worker thread rather than in onPostExecute, because
                // validateUrl busy-waits and reads the field directly.
                this.catalogDialog.urlValid = UrlUtils.isUrlReachable((String) args[0]);
                return this.catalogDialog.urlValid;

        }
    }

    @Override
    public void onPostExecute(Object value) {
        switch(this.mode){
            case 0:
                // Only mode 0 reaches here, where doInBackground always returns an Integer.
                final int result = (Integer) value;
                if (result > 0) {
                    //Añadir los cambios en la UI
                    this.catalogDialog.activity.reloadProject();
                    this.catalogDialog.activity.addGoogleMapLayer();
                    this.catalogDialog.activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    this.catalogDialog.dismiss();
                } else {
                    FragmentHelpers.showStringToastForHost(this.catalogDialog.activity,
                            R.string.error_creating_raster_layer,
                            this.catalogDialog.activity,
                            Toast.LENGTH_SHORT);
                }
                break;
            default:
                super.onPostExecute(value);
        }
    }
}
