/*
 * Runs background work for three dialogs, with the mode fixed by the constructor that built the
 * task. In modes 0 and 1, onPreExecute disables the owner's SRID field, doInBackground fetches the
 * SRID list from SridListRepository into result, and onPostExecute calls populateAdapter to attach
 * the list and enable the field again. In mode 2, onPreExecute copies the id field's text into
 * result, doInBackground builds a layer and adds it through the dialog's resourceHelper, and
 * onPostExecute reports the outcome to the host activity. The result field carries state between
 * these phases.
 */
package app.dialog;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.widget.SridItemClickListener;

import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.dialog.layer.AddNewVectorialLayerActivityDialog;
import es.vellanor.ita.crtdrd.client.dao.impl.SridListRepository;
import app.adapter.SridAdapter;
import app.srid.SridEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class DataLoadTask extends AsyncTask<Integer, Boolean, Object> {
    // 0: SRID list of a ServiceEditDialog, 1: SRID list of an AddNewVectorialLayerActivityDialog, 2: creates the layer of an AddSqliteLayerDialog
    public int mode;
    /**
     * The dialog the task works on; each method casts it to the dialog type that matches mode, so
     * mode and owner must agree.
     */
    public final Object owner;

    // Loaded SRID list, or the entered id while a layer is created
    public Serializable result;

    /**
     * Stores the SRID list in result and reports success; both branches do the same, and an
     * exception from the repository propagates out of doInBackground.
     */
    public final Boolean loadData() {
        switch (this.mode) {
            case 0:
                this.result = SridListRepository.listSrids();
                return Boolean.TRUE;
            default:
                this.result = SridListRepository.listSrids();
                return Boolean.TRUE;
        }
    }

    /**
     * Turns result into a SridAdapter for the owner's SRID field, so result must by then hold a
     * List of SridEntry; an empty list gives an empty adapter, and the field is still enabled.
     */
    public final void populateAdapter() {
        switch (this.mode) {
            case 0:
                Object obj = this.owner;
                SridAdapter sridAdapter = new SridAdapter(((ServiceEditDialog) obj).activity, (SridEntry[]) ((List) this.result).toArray(new SridEntry[((List) this.result).size()]));
                AutoCompleteTextView autoCompleteTextView = ((ServiceEditDialog) obj).sridText;
                autoCompleteTextView.setAdapter(sridAdapter);
                autoCompleteTextView.setOnItemClickListener(new SridItemClickListener(this, 2));
                autoCompleteTextView.setEnabled(true);
                return;
            default:
                Object obj2 = this.owner;
                SridAdapter sridAdapter2 = new SridAdapter(((AddNewVectorialLayerActivityDialog) obj2).activity, (SridEntry[]) ((List) this.result).toArray(new SridEntry[((List) this.result).size()]));
                ((AddNewVectorialLayerActivityDialog) obj2).sridText.setAdapter(sridAdapter2);
                ((AddNewVectorialLayerActivityDialog) obj2).sridText.setOnItemClickListener(new SridItemClickListener(this, 3));
                ((AddNewVectorialLayerActivityDialog) obj2).sridText.setEnabled(true);
                return;
        }
    }

    /**
     * Mode 0 constructor; result starts as an empty list until doInBackground replaces it.
     */
    public DataLoadTask(ServiceEditDialog serviceEditDialog) {
        this.mode = 0;
        this.owner = serviceEditDialog;
        this.result = new ArrayList();
    }

    public DataLoadTask(ServiceEditDialog serviceEditDialog, int i) {
        this(serviceEditDialog);
    }

    public DataLoadTask(AddNewVectorialLayerActivityDialog addNewVectorialLayerActivityDialog) {
        this.mode = 1;
        this.owner = addNewVectorialLayerActivityDialog;
        this.result = new ArrayList();
    }

    public DataLoadTask(AddNewVectorialLayerActivityDialog addNewVectorialLayerActivityDialog, int i) {
        this(addNewVectorialLayerActivityDialog);
    }

    /**
     * Mode 2 leaves result null until onPreExecute stores the id text in it.
     */
    public DataLoadTask(AddSqliteLayerDialog addSqliteLayerDialog) {
        this.mode = 2;
        this.owner = addSqliteLayerDialog;
    }

    public DataLoadTask(AddSqliteLayerDialog addSqliteLayerDialog, int i) {
        this(addSqliteLayerDialog);
    }

    @Override
    public final Object doInBackground(Integer... numArr) {
        switch (mode) {
            case 0:
                return loadData();
            case 1:
                return loadData();
            default:
                // Mode 2 returns 0 when the layer is built and added, and -1 when either step
                // throws; onPostExecute branches on these values.
                int i = 0;
                Object obj = this.owner;
                try {
                    VectorialLayer newLayerData = AddSqliteLayerDialog.buildLayer((AddSqliteLayerDialog) obj, i);
                    ((AddSqliteLayerDialog) obj).resourceHelper.addLayer(newLayerData);
                    return i;
                }
                catch (Exception e){
                    i = -1;
                }
                return i;

        }
    }

    @Override
    public final void onPreExecute() {
        Object obj = this.owner;
        switch (mode) {
            case 0:
                super.onPreExecute();
                ((ServiceEditDialog) obj).sridText.setEnabled(false);
                return;
            case 1:
                super.onPreExecute();
                ((AddNewVectorialLayerActivityDialog) obj).sridText.setEnabled(false);
                return;
            default:
                super.onPreExecute();
                // Reads the field on the UI thread before the background step starts, since
                // doInBackground runs on a worker thread.
                this.result = ((AddSqliteLayerDialog) obj).idText.getText().toString();
                return;
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        Object obj2 = this.owner;
        switch (mode) {
            case 0:
                populateAdapter();
                return;
            case 1:
                populateAdapter();
                return;
            default:
                // -1 means building or adding the layer threw; any other value closes the dialog
                // after reloading the project and adding the map layer.
                int intValue = ((Integer) obj).intValue();
                if (intValue != -1) {
                    int i = 1;
                    if (intValue != 0) {
                        ((AddSqliteLayerDialog) obj2).hostActivity.reloadProject();
                        ((AddSqliteLayerDialog) obj2).hostActivity.addGoogleMapLayer();
                        FragmentHelpers.showStringToastForHost(((AddSqliteLayerDialog) obj2).hostActivity, R.string.make_table_compatible, ((AddSqliteLayerDialog) obj2).hostActivity, Toast.LENGTH_LONG);
                    } else {
                        ((AddSqliteLayerDialog) obj2).hostActivity.reloadProject();
                        ((AddSqliteLayerDialog) obj2).hostActivity.addGoogleMapLayer();
                        FragmentHelpers.showStringToastForHost(((AddSqliteLayerDialog) obj2).hostActivity, R.string.new_layer_added, ((AddSqliteLayerDialog) obj2).hostActivity, i);
                    }
                    ((AddSqliteLayerDialog) obj2).hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    ((AddSqliteLayerDialog) obj2).dismiss();
                } else {
                    FragmentHelpers.showStringToastForHost(((AddSqliteLayerDialog) obj2).hostActivity, R.string.error_creating_vectorial_layer, ((AddSqliteLayerDialog) obj2).hostActivity, Toast.LENGTH_SHORT);
                }
                ((AddSqliteLayerDialog) obj2).enableFields();
                return;
        }
    }

    @Override
    public final void onProgressUpdate(Boolean... values) {
        // Mode 2 drops progress updates; other modes pass them to the superclass.
        switch (mode) {
            case 2:
                return;
            default:
                super.onProgressUpdate(values);
                return;
        }
    }
}
