package app.task2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.vividsolutions.jts.geom.Geometry;

import app.geom.FeatureUtils;
import app.geom.GeometryUtils;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtdrd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pregunta si se corrige el solapamiento del trazado con otros polígonos de la capa y, si se confirma,
 * lo corrige y lo guarda.
 */
public final class OverlapCheckTask extends AsyncTask<Feature, Void, Boolean> {

    public final LayerIterationTask host;
    /**
     * Features cuyo solapamiento se elimina del trazado.
     */
    public final List<Feature> features;
    /**
     * Se confirma el arreglo de los solapamientos.
     */
    public volatile boolean confirmed;
    /**
     * true una vez respondida por el usuario.
     */
    public volatile boolean answered;

    //-----------------------------------------------------------------------------------
    // Constructores
    //-----------------------------------------------------------------------------------
    public OverlapCheckTask(LayerIterationTask host , ArrayList<Feature> features) {
        super();
        this.host = host;
        this.features = features;
    }

    //-----------------------------------------------------------------------------------
    // Métodos de AsyncTask
    //-----------------------------------------------------------------------------------
    @Override
    public final Boolean doInBackground(Feature... params) {
        // Returns null, so the host does not advance, when there is no feature or when the user
        // declines.
        if (params[0] != null) {
            // se comprueba si se confirma el arreglo
            try {
                // The answer arrives through dialog callbacks on the main thread, so the
                // background thread polls every DELAY_MS until one is given.
                while (!answered) { Thread.sleep(LayerIterationTask.DELAY_MS); }
                if (confirmed) {
                    // se repara la geometría
                    Feature feature = params[0];
                    final Context context = host.context;
                    // Small holes below 0.1 are removed both before and after the overlapping
                    // features are subtracted.
                    Geometry cleanedGeometry = GeometryUtils.removeSmallHoles(feature.getGeometry(), 0.1);
                    Geometry geometry = GeometryUtils.removeSmallHoles(GeometryUtils.subtract(cleanedGeometry, features), 0.1);
                    // An unchanged area means the subtraction removed nothing. A toast reports a
                    // topological error, but the geometry is still saved.
                    if (cleanedGeometry.getArea() == geometry.getArea()) {
                        // el aviso se muestra desde el hilo principal
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, context.getString(R.string.topologicalerror), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    feature.setGeometry(geometry);
                    // se guarda la feature reparada
                    return FeatureUtils.finishEdit(params[0], host.dao);
                }
            } catch (InterruptedException iExp) {
                LayerIterationTask.log.error("Operación interrumpida", iExp);
                // se almacena de forma errónea
                return Boolean.FALSE;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Boolean result) {
        // The host index advances only when the save returned TRUE; a null or FALSE result leaves
        // it where it is.
        if (result != null && result.booleanValue()) {
            // se avanza en caso de éxito
            host.index++;
        }
        // vuelve a incorporarse el control al editor de polígonos
        host.pending = false;
    }

    @Override
    public final void onCancelled() {
        // vuelve a incorporarse el control al editor de polígonos
        host.pending = false;
    }

    @Override
    public final void onPreExecute() {
        // The host is marked pending before the dialog is shown. The flags are reset before the
        // background loop starts reading them.
        host.pending = true;
        confirmed = false;
        answered = false;
        //muestra advertencia sádica
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(host.context, android.R.style.Theme_Holo_Dialog));
        dialog.setMessage(R.string.polygonCreationOverlaps_text).setTitle(R.string.polygonCreationOverlaps_title);
        // The codes 1 (yes) and 0 (no) are the values that DialogButtonListener switches on.
        dialog.setPositiveButton(R.string.yes, new DialogButtonListener(this, 1)).setNegativeButton(R.string.no, new DialogButtonListener(this, 0));
        final AlertDialog alert = dialog.create();
        alert.setOnCancelListener(new DialogCancelListener(this));
        alert.show();
        //hereda
        super.onPreExecute();
    }

}
