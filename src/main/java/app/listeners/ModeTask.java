/*
 * Runs one background operation for a screen, dialog, fragment or editing helper and reports the
 * outcome back to it, with the integer mode fixing both the owner's type and the behaviour in
 * every phase. Android calls onPreExecute on the UI thread to lock buttons or show loading views,
 * doInBackground on a worker thread, and then onPostExecute back on the UI thread, and each of
 * these switches on mode. Most modes take an AsyncTask2 as the first parameter and run it through
 * runBoolean, runList or loadFeature, which log any exception and yield null, then pass that value
 * to handleBooleanResult, handleListResult or handleFeatureResult to update the owner. The owner
 * is reached only through the shared target field, so target and mode must agree or the casts fail
 * with ClassCastException.
 */
package app.listeners;

import app.cereal.CreatePointDataController;
import app.dialog.ServiceEditDialog;
import app.dialog.AddSqliteLayerDialog;
import app.dialog.DeleteAllEntitiesDialog;
import app.dialog.DieCutEntityDialog;
import app.dialog.FragmentHelpers;
import app.dialog.SanitizeDialog;
import app.dialog.StockLayerDialog;
import app.dialog2.DeleteAllDialog;
import app.csvimport.CsvImportDialog;
import app.csvimport.RecfeImportDialog;
import app.importer.ImportReport;
import app.importer.ImportResult;
import app.imports.TocAdapter;
import app.renranex.AlphaListFragment;
import app.renranex.AlphaTableFragment;
import app.edit.ActionModeFinisher;
import app.edit.ActivityFinisherBase;
import app.edit.DialogFinisherBase;
import app.edit.FeatureFinisherBase;
import app.edit.ListHolderFinisherBase;
import app.edit.ParentFinisherBase;
import app.edit.ViewFinisherBase;
import app.draw.CreateFinisher;
import app.draw.FinisherBase;
import app.finisher.ImportStats;
import app.finisher2.ConfiguredFinisherFactory;
import app.geom.FeatureUtils;
import app.geom.UrlUtils;
import app.geo.tree.TableInfoAdapter;
import app.map.tools2.IdentifyTool;
import app.op.AsyncTask2;
import app.task2.LayerIterationTask;
import app.session.CerealSession;
import db.spatial.meta.TableInfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.client.ui.finisher.Finisher;

import java.util.ArrayList;
import java.util.List;

/**
 * Background task shared by several screens; {@code mode} selects which owner
 * ({@code target}) it works for and what it does in each phase.
 */
public final class ModeTask extends AsyncTask<Object, Object, Object> {
    /**
     * Owner the task works for; every phase casts it to the type its mode expects, such as
     * DeleteAllEntitiesDialog for mode 5 or IdentifyTool for mode 20.
     */
    public final Object target;
    /**
     * Selects the branch in every phase and helper, so it must not change between execute and
     * onPostExecute; a mode paired with a target of another type fails at the first cast.
     */
    public int mode;

    /**
     * Used directly for the modes that have no typed constructor below: 2, 8 to 14, and 18 to 21.
     */
    public ModeTask(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Each typed constructor fixes the mode for one owner type, for example TocAdapter gives mode
     * 1 and LoaderActivity gives mode 0, so callers with these owners cannot pick a mismatched
     * mode.
     */
    public ModeTask(TocAdapter target) {
        this(target, 1);
    }

    public ModeTask(LayerIterationTask target) {
        this(target, 17);
    }

    public ModeTask(CsvImportDialog target) {
        this(target, 15);
    }

    public ModeTask(RecfeImportDialog target) {
        this(target, 16);
    }

    public ModeTask(LoaderActivity target) {
        this(target, 0);
    }

    public ModeTask(AddSqliteLayerDialog target) {
        this(target, 4);
    }

    public ModeTask(DeleteAllEntitiesDialog target) {
        this(target, 5);
    }

    public ModeTask(DieCutEntityDialog target) {
        this(target, 6);
    }

    public ModeTask(SanitizeDialog target) {
        this(target, 7);
    }

    public ModeTask(StockLayerDialog target) {
        this(target, 3);
    }

    public ModeTask(AlphaTableFragment target) {
        this(target, 22);
    }

    public ModeTask(CreatePointDataController target) {
        this(target, 23);
    }

    public ModeTask(DeleteAllDialog target) {
        this(target, 24);
    }

    /**
     * Runs on the UI thread before doInBackground starts; some modes lock the owner's accept and
     * cancel buttons and show a loading view here, which the post-execute handlers hide again or
     * leave to the dismissed dialog.
     */
    @Override
    public final void onPreExecute() {
        // Modes 0, 3, 4, 6, 8 to 13, 18 to 20 and 23 only call the superclass; 1, 2 and 23 reach
        // it through the default branch.
        switch (this.mode) {
            case 0:
                super.onPreExecute();
                return;
            case 3:
                super.onPreExecute();
                return;
            case 4:
                super.onPreExecute();
                return;
            // Buttons stay disabled until handleBooleanResult either dismisses the dialog on
            // success or re-enables them and hides loadingLayout on failure.
            case 5:
                super.onPreExecute();
                DeleteAllEntitiesDialog deleteEntities = (DeleteAllEntitiesDialog) this.target;
                deleteEntities.acceptButton.setEnabled(false);
                deleteEntities.acceptButton.setClickable(false);
                deleteEntities.cancelButton.setEnabled(false);
                deleteEntities.cancelButton.setClickable(false);
                deleteEntities.loadingLayout.setVisibility(View.VISIBLE);
                return;
            case 6:
                super.onPreExecute();
                return;
            // Same locking as mode 5; handleBooleanResult mode 7 undoes it only when the result is
            // not true.
            case 7:
                super.onPreExecute();
                SanitizeDialog sanitize = (SanitizeDialog) this.target;
                sanitize.acceptButton.setEnabled(false);
                sanitize.acceptButton.setClickable(false);
                sanitize.cancelButton.setEnabled(false);
                sanitize.cancelButton.setClickable(false);
                sanitize.loadingView.setVisibility(View.VISIBLE);
                return;
            case 8:
                super.onPreExecute();
                return;
            case 9:
                super.onPreExecute();
                return;
            case 10:
                super.onPreExecute();
                return;
            case 11:
                super.onPreExecute();
                return;
            case 12:
                super.onPreExecute();
                return;
            case 13:
                super.onPreExecute();
                return;
            // Paired with hideLoading in handleBooleanResult mode 14, which runs after the try
            // block and so follows success, failure and caught exceptions alike.
            case 14:
                super.onPreExecute();
                ((FeatureFinisherBase) this.target).showLoading("");
                return;
            // The buttons are not re-enabled later because onPostExecute dismisses this dialog
            // whether or not the import produced a result; the loading layout is hidden just
            // before that.
            case 15:
                CsvImportDialog importDialog = (CsvImportDialog) this.target;
                importDialog.loadingLayout.setVisibility(View.VISIBLE);
                importDialog.acceptButton.setEnabled(false);
                importDialog.cancelButton.setEnabled(false);
                super.onPreExecute();
                return;
            // Mirrors mode 15 for the other import dialog, using loadingView instead of
            // loadingLayout.
            case 16:
                RecfeImportDialog recfeImportDialog = (RecfeImportDialog) this.target;
                recfeImportDialog.loadingView.setVisibility(View.VISIBLE);
                recfeImportDialog.acceptButton.setEnabled(false);
                recfeImportDialog.cancelButton.setEnabled(false);
                super.onPreExecute();
                return;
            // The flag stays true until handleBooleanResult mode 17 clears it, whatever the
            // outcome of finishEdit.
            case 17:
                ((LayerIterationTask) this.target).loading = true;
                super.onPreExecute();
                return;
            case 18:
                super.onPreExecute();
                return;
            case 19:
                super.onPreExecute();
                return;
            case 20:
                super.onPreExecute();
                return;
            // The empty view doubles as the loading message; handleListResult mode 21 hides it or
            // replaces the text with the no-results string.
            case 21:
                super.onPreExecute();
                AlphaListFragment alf = (AlphaListFragment) this.target;
                alf.emptyView.setVisibility(View.VISIBLE);
                alf.emptyView.setText(alf.getString(R.string.loadingsuspensionpoints));
                return;
            // The loading view likewise receives the no-results text in handleListResult when a
            // non-first load returns nothing.
            case 22:
                super.onPreExecute();
                AlphaTableFragment atf = (AlphaTableFragment) this.target;
                atf.loadingView.setVisibility(View.VISIBLE);
                atf.loadingView.setText(atf.getActivity().getString(R.string.loadingsuspensionpoints));
                return;
            // Locking identical to modes 5 and 7; the default branch of handleBooleanResult
            // reverses it on failure.
            case 24:
                super.onPreExecute();
                DeleteAllDialog deleteAll = (DeleteAllDialog) this.target;
                deleteAll.acceptButton.setEnabled(false);
                deleteAll.acceptButton.setClickable(false);
                deleteAll.cancelButton.setEnabled(false);
                deleteAll.cancelButton.setClickable(false);
                deleteAll.loadingView.setVisibility(View.VISIBLE);
                return;
            default:
                super.onPreExecute();
                return;
        }
    }

    /**
     * Runs on the UI thread for values published during doInBackground; only mode 0 uses them.
     */
    @Override
    public final void onProgressUpdate(Object... values) {
        switch (this.mode) {
            case 0:
                // The first element is taken as the progress bar value, so the published array
                // must hold at least one Integer.
                Integer[] intValues = (Integer[]) values;
                super.onProgressUpdate(intValues);
                ((LoaderActivity) this.target).loadingProgress.setProgress(intValues[0].intValue());
                return;
            default:
                super.onProgressUpdate(values);
                return;
        }
    }

    /**
     * Runs on a worker thread, so the branches here call helpers and touch no views; the result
     * type differs per mode: Integer for 0 and 3, List for 4, 21 and 22, Feature for 9 to 11, 18
     * and 20, ImportResult for 15, ImportReport for 16, and Boolean otherwise.
     */
    @Override
    public final Object doInBackground(Object... params) {
        switch (this.mode) {
            case 0:
                return createLayer();
            case 1:
                return runBoolean((AsyncTask2[]) params);
            case 2:
                // Only the first string is used; it is turned into a tile URL with three zero
                // arguments and probed for reachability.
                String[] urls = (String[]) params;
                String tileUrl = UrlUtils.buildTileUrl(0, 0, 0, new String(urls[0]));
                // The assignment both stores the check on the dialog's urlValid field and becomes
                // the task result; onPostExecute has no case 2, so nothing else is updated on the
                // UI thread.
                return ((ServiceEditDialog) this.target).urlValid = UrlUtils.isUrlReachable(tileUrl);
            // Shares createLayer with mode 0, but reaches its default branch, which builds the
            // stock layer.
            case 3:
                return createLayer();
            case 4:
                return runList((AsyncTask2[]) params);
            case 5:
                return runBoolean((AsyncTask2[]) params);
            case 6:
                return runBoolean((AsyncTask2[]) params);
            case 7:
                return runBoolean((AsyncTask2[]) params);
            case 8:
                return runBoolean((AsyncTask2[]) params);
            case 9:
                return loadFeature((AsyncTask2[]) params);
            case 10:
                return loadFeature((AsyncTask2[]) params);
            case 11:
                return loadFeature((AsyncTask2[]) params);
            case 12:
                return runBoolean((AsyncTask2[]) params);
            case 13:
                return runBoolean((AsyncTask2[]) params);
            case 14:
                return runBoolean((AsyncTask2[]) params);
            case 15:
                // Only the first task is run; a null task or an exception leaves importResult
                // null, which onPostExecute reports as a generic import error.
                AsyncTask2 importTask = ((AsyncTask2[]) params)[0];
                ImportResult importResult = null;
                if (importTask != null) {
                    try {
                        importResult = (ImportResult) importTask.run();
                    } catch (Exception e) {
                        CsvImportDialog.logger.error("Error al ejecutar operación", e);
                    }
                }
                return importResult;
            case 16:
                // Same handling as mode 15, except that the result is an ImportReport that may
                // also carry its own message.
                AsyncTask2 importRecfeTask = ((AsyncTask2[]) params)[0];
                ImportReport importRecfeResult = null;
                if (importRecfeTask != null) {
                    try {
                        importRecfeResult = (ImportReport) importRecfeTask.run();
                    } catch (Exception e) {
                        RecfeImportDialog.log.error("Error al ejecutar operaci\u00ef\u00bf\u00bdn", e);
                    }
                }
                return importRecfeResult;
            case 17:
                // The parameters are features rather than tasks; a null first feature gives a null
                // result, which the post handler treats like false and so does not advance the
                // index.
                Feature f = ((Feature[]) params)[0];
                return f != null ? Boolean.valueOf(FeatureUtils.finishEdit(f, ((LayerIterationTask) this.target).dao)) : null;
            case 18:
                return loadFeature((AsyncTask2[]) params);
            case 19:
                return runBoolean((AsyncTask2[]) params);
            case 20:
                return loadFeature((AsyncTask2[]) params);
            case 21:
                return runList((AsyncTask2[]) params);
            case 22:
                return runList((AsyncTask2[]) params);
            case 23:
                return runBoolean((AsyncTask2[]) params);
            case 24:
                return runBoolean((AsyncTask2[]) params);
            default:
                return runBoolean((AsyncTask2[]) params);
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // Casts the result to the type doInBackground produced for the same mode; mode 2 falls to
        // the default branch, which only calls the superclass.
        switch (this.mode) {
            case 0:
                handleIntResult((Integer) result);
                return;
            case 1:
                handleBooleanResult((Boolean) result);
                return;
            case 3:
                handleIntResult((Integer) result);
                return;
            case 4:
                handleListResult((List) result);
                return;
            case 5:
                handleBooleanResult((Boolean) result);
                return;
            case 6:
                handleBooleanResult((Boolean) result);
                return;
            case 7:
                handleBooleanResult((Boolean) result);
                return;
            case 8:
                handleBooleanResult((Boolean) result);
                return;
            case 9:
                handleFeatureResult((Feature) result);
                return;
            case 10:
                handleFeatureResult((Feature) result);
                return;
            case 11:
                handleFeatureResult((Feature) result);
                return;
            case 12:
                handleBooleanResult((Boolean) result);
                return;
            case 13:
                handleBooleanResult((Boolean) result);
                return;
            case 14:
                handleBooleanResult((Boolean) result);
                return;
            case 15:
                // Stats are refreshed, saved and shown only for a non-null result; a null result
                // means the task was missing or threw.
                ImportResult importResult = (ImportResult) result;
                // Any exception inside this try skips the remaining steps, so the loading layout
                // stays visible and the dialog is not dismissed in that case.
                try {
                    if (importResult != null) {
                        ((CsvImportDialog) this.target).feedbackView.refresh();
                        CsvImportDialog.saveStats((CsvImportDialog) this.target, importResult);
                        CsvImportDialog.showStats((CsvImportDialog) this.target, importResult);
                    } else {
                        Context context = ((CsvImportDialog) this.target).context;
                        Toast.makeText(context, ((CsvImportDialog) this.target).context.getString(R.string.error_fileimport_generic), Toast.LENGTH_SHORT).show();
                    }
                    ((CsvImportDialog) this.target).loadingLayout.setVisibility(View.GONE);
                    ((CsvImportDialog) this.target).dismiss();
                    return;
                } catch (Exception e) {
                    CsvImportDialog.logger.error("Error en onPostExecute", e);
                    return;
                }
            case 16:
                ImportReport importReport = (ImportReport) result;
                try {
                    // Three outcomes: null report gives the generic error toast, a report with a
                    // message shows that message, and a report without a message shows and saves
                    // its stats.
                    if (importReport != null) {
                        String message = importReport.message;
                        if (message == null) {
                            ((RecfeImportDialog) this.target).feedbackView.refresh();
                            RecfeImportDialog.saveStats((RecfeImportDialog) this.target, importReport);
                            RecfeImportDialog.showStats((RecfeImportDialog) this.target, importReport);
                        } else {
                            Toast.makeText(((RecfeImportDialog) this.target).context, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(((RecfeImportDialog) this.target).context, ((RecfeImportDialog) this.target).context.getString(R.string.error_fileimport_generic), Toast.LENGTH_SHORT).show();
                    }
                    ((RecfeImportDialog) this.target).loadingView.setVisibility(View.GONE);
                    ((RecfeImportDialog) this.target).dismiss();
                    return;
                } catch (Exception e2) {
                    RecfeImportDialog.log.error("Error en onPostExecute", e2);
                    return;
                }
            case 17:
                handleBooleanResult((Boolean) result);
                return;
            case 18:
                handleFeatureResult((Feature) result);
                return;
            case 19:
                handleBooleanResult((Boolean) result);
                return;
            case 20:
                handleFeatureResult((Feature) result);
                return;
            case 21:
                handleListResult((List) result);
                return;
            case 22:
                handleListResult((List) result);
                return;
            case 23:
                handleBooleanResult((Boolean) result);
                return;
            case 24:
                handleBooleanResult((Boolean) result);
                return;
            default:
                super.onPostExecute(result);
                return;
        }
    }

    /**
     * Modes 0 and 3 share this. Mode 0 initialises the session and returns 0, which
     * handleIntResult does not inspect; the default branch builds the stock layer and returns 1,
     * or -1 if anything throws.
     */
    public final Integer createLayer() {
        switch (this.mode) {
            case 0:
                CerealSession.init();
                return 0;
            default:
                try {
                    // A null layer is not added but still yields 1, so handleIntResult reports
                    // success without a new layer.
                    Layer layer = StockLayerDialog.createLayer((StockLayerDialog) this.target);
                    if (layer != null) {
                        ((StockLayerDialog) this.target).layerDb.addLayer(layer);
                    }
                    return 1;
                } catch (Exception e) {
                    return -1;
                }

        }
    }

    /**
     * Mode 0 ignores the value and moves on from the loader screen; the default branch for mode 3
     * treats any value above zero as success.
     */
    public final void handleIntResult(Integer result) {
        switch (this.mode) {
            case 0:
                LoaderActivity activity = (LoaderActivity) this.target;
                // Marks loading as done before the next activity is started.
                activity.loadFinished = true;
                activity.startActivity(new Intent(activity, LoaderActivity.defaultActivityClass));
                return;
            default:
                Integer result2 = result;
                StockLayerDialog stockLayerDialog = (StockLayerDialog) this.target;
                // With 1 the project and layer list are reloaded, the map redrawn and the dialog
                // dismissed; with -1 only the error toast is shown and the dialog stays open.
                if (result2.intValue() > 0) {
                    stockLayerDialog.activity.reloadProject();
                    MapActivity mapActivity = stockLayerDialog.activity;
                    mapActivity.refreshLayerList();
                    mapActivity.mapFragment.refreshMap();
                    // The orientation follows the device again.
                    mapActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    stockLayerDialog.dismiss();
                    return;
                }
                FragmentHelpers.showStringToastForHost(stockLayerDialog.activity, R.string.error_creating_stock_layer, stockLayerDialog.activity, Toast.LENGTH_SHORT);
                return;
        }
    }

    /**
     * The Boolean may be null when the task was missing or threw; every branch that reads it
     * treats null like false, either by checking for null or by replacing it with FALSE first.
     */
    public final void handleBooleanResult(Boolean result) {
        switch (this.mode) {
            case 1:
                ((TocAdapter) this.target).layersLoaded = false;
                return;
            // The feedback refresh after this try runs for success, failure and a caught
            // exception, while the dialog is dismissed only on success.
            case 5:
                try {
                    if (result != null && result.booleanValue()) {
                        Toast.makeText(((DeleteAllEntitiesDialog) this.target).context, ((DeleteAllEntitiesDialog) this.target).context.getString(R.string.successfully_delete), Toast.LENGTH_SHORT).show();
                        ((DeleteAllEntitiesDialog) this.target).dismiss();
                    } else {
                        // Restores the controls that onPreExecute mode 5 disabled so the user can
                        // retry or cancel.
                        DeleteAllEntitiesDialog deleteAllEntitiesDialog = (DeleteAllEntitiesDialog) this.target;
                        deleteAllEntitiesDialog.acceptButton.setEnabled(true);
                        deleteAllEntitiesDialog.acceptButton.setClickable(true);
                        deleteAllEntitiesDialog.cancelButton.setEnabled(true);
                        deleteAllEntitiesDialog.cancelButton.setClickable(true);
                        deleteAllEntitiesDialog.loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(((DeleteAllEntitiesDialog) this.target).context, ((DeleteAllEntitiesDialog) this.target).context.getString(R.string.error_deleteall), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    DeleteAllEntitiesDialog.LOG.error("Error en onPostExecute", e);
                }
                ((DeleteAllEntitiesDialog) this.target).feedbackView.refresh();
                return;
            case 6:
                try {
                    // The text starts as the error message and becomes the success message
                    // followed by a space and the selected layer's name only on true, for example
                    // the success text plus " Roads" for a layer named Roads.
                    String text = ((DieCutEntityDialog) this.target).context.getResources().getString(R.string.error_diecut);
                    if (result != null && result.booleanValue()) {
                        text = ((DieCutEntityDialog) this.target).context.getResources().getString(R.string.succesfully_diecut) + " " + ((DieCutEntityDialog) this.target).selectedLayer.getName();
                    }
                    Toast.makeText(((DieCutEntityDialog) this.target).context, text, Toast.LENGTH_SHORT).show();
                    // Only success ends the action mode, refreshes feedback and dismisses; on
                    // failure the dialog stays open, and its buttons need no restoring because
                    // onPreExecute did not disable them for mode 6.
                    if (result != null && result.booleanValue()) {
                        ((DieCutEntityDialog) this.target).actionMode.finish();
                        ((DieCutEntityDialog) this.target).feedbackView.refresh();
                        ((DieCutEntityDialog) this.target).dismiss();
                        return;
                    }
                    return;
                } catch (Exception e2) {
                    DieCutEntityDialog.LOG.error("Error en onPostExecute", e2);
                    return;
                }
            case 7:
                try {
                    if (result != null && result.booleanValue()) {
                        Toast.makeText(((SanitizeDialog) this.target).context, ((SanitizeDialog) this.target).context.getString(R.string.successfully_sanitize), Toast.LENGTH_SHORT).show();
                        ((SanitizeDialog) this.target).dismiss();
                    } else {
                        // Undoes the locking from onPreExecute mode 7 before the error toast.
                        SanitizeDialog sanitizeDialog = (SanitizeDialog) this.target;
                        sanitizeDialog.acceptButton.setEnabled(true);
                        sanitizeDialog.acceptButton.setClickable(true);
                        sanitizeDialog.cancelButton.setEnabled(true);
                        sanitizeDialog.cancelButton.setClickable(true);
                        sanitizeDialog.loadingView.setVisibility(View.GONE);
                        Toast.makeText(((SanitizeDialog) this.target).context, ((SanitizeDialog) this.target).context.getString(R.string.error_sanitize), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e3) {
                    SanitizeDialog.LOG.error("Error en onPostExecute", e3);
                }
                ((SanitizeDialog) this.target).feedbackView.refresh();
                return;
            case 8:
                // Null becomes FALSE so the unboxing below cannot throw; on false nothing else
                // happens.
                if (result == null) {
                    result = Boolean.FALSE;
                }
                try {
                    // On success the finisher is closed before its action mode is finished.
                    if (result.booleanValue()) {
                        ((ActionModeFinisher) this.target).close();
                        ActionModeFinisher.getActionMode((ActionModeFinisher) this.target).finish();
                    }
                    return;
                } catch (Exception e4) {
                    ActionModeFinisher.log.error("Error en onPostExecute", e4);
                    return;
                }
            case 12:
                if (result == null) {
                    result = Boolean.FALSE;
                }
                try {
                    // The toast text defaults to the cut error and switches to the success text on
                    // true; the action mode ends only on success.
                    String text2 = DialogFinisherBase.getContext((DialogFinisherBase) this.target).getResources().getString(R.string.error_cut);
                    if (result.booleanValue()) {
                        text2 = DialogFinisherBase.getContextSecondary((DialogFinisherBase) this.target).getResources().getString(R.string.successfully_cut);
                    }
                    Toast.makeText(DialogFinisherBase.getHostContext((DialogFinisherBase) this.target), text2, Toast.LENGTH_SHORT).show();
                    if (result.booleanValue()) {
                        DialogFinisherBase.getActionMode((DialogFinisherBase) this.target).finish();
                    }
                } catch (Exception e5) {
                    DialogFinisherBase.log.error("Error en onPostExecute", e5);
                }
                // Runs after the try on every outcome: the dialog is dismissed when one is present
                // and the feedback view is refreshed.
                DialogFinisherBase dialogFinisher = (DialogFinisherBase) this.target;
                if (DialogFinisherBase.getDialog(dialogFinisher) != null) {
                    DialogFinisherBase.getDialogSecondary(dialogFinisher).dismiss();
                }
                DialogFinisherBase.getFeedbackView(dialogFinisher).refresh();
                return;
            case 13:
                if (result == null) {
                    result = Boolean.FALSE;
                }
                try {
                    // Same pattern as mode 12 for the explode operation, but on success the
                    // finisher is closed before the action mode ends, and no feedback refresh
                    // follows.
                    String text3 = ListHolderFinisherBase.getContext((ListHolderFinisherBase) this.target).getResources().getString(R.string.error_explode);
                    if (result.booleanValue()) {
                        text3 = ListHolderFinisherBase.getContextSecondary((ListHolderFinisherBase) this.target).getResources().getString(R.string.successfully_explode);
                    }
                    Toast.makeText(ListHolderFinisherBase.getHostContext((ListHolderFinisherBase) this.target), text3, Toast.LENGTH_SHORT).show();
                    if (result.booleanValue()) {
                        ((ListHolderFinisherBase) this.target).close();
                        ListHolderFinisherBase.getActionMode((ListHolderFinisherBase) this.target).finish();
                        return;
                    }
                    return;
                } catch (Exception e6) {
                    ListHolderFinisherBase.log.error("Error en onPostExecute", e6);
                    return;
                }
            case 14:
                if (result == null) {
                    result = Boolean.FALSE;
                }
                try {
                    // Only failure shows a toast; success closes the finisher and ends the action
                    // mode without a message.
                    if (!result.booleanValue()) {
                        Toast.makeText(FeatureFinisherBase.getContext((FeatureFinisherBase) this.target), FeatureFinisherBase.getContextSecondary((FeatureFinisherBase) this.target).getResources().getString(R.string.error_union), Toast.LENGTH_SHORT).show();
                    }
                    if (result.booleanValue()) {
                        ((FeatureFinisherBase) this.target).close();
                        FeatureFinisherBase.getActionMode((FeatureFinisherBase) this.target).finish();
                    }
                } catch (Exception e7) {
                    // A caught exception also shows the union error toast, so the user sees a
                    // failure even when the result was true.
                    FeatureFinisherBase.log.error("Error en onPostExecute", e7);
                    FeatureFinisherBase fs = (FeatureFinisherBase) this.target;
                    Toast.makeText(FeatureFinisherBase.getHostContext(fs), FeatureFinisherBase.getContextThird(fs).getResources().getString(R.string.error_union), Toast.LENGTH_SHORT).show();
                }
                // Always hides the loading indicator shown in onPreExecute mode 14 and refreshes
                // feedback, after either outcome.
                FeatureFinisherBase.getFeedbackView((FeatureFinisherBase) this.target).refresh();
                ((FeatureFinisherBase) this.target).hideLoading();
                return;
            case 17:
                // The index advances by one only on true, for example from 3 to 4; false or null
                // leaves it unchanged, and loading is cleared in every case.
                if (result != null && result.booleanValue()) {
                    LayerIterationTask l = (LayerIterationTask) this.target;
                    l.index++;
                }
                ((LayerIterationTask) this.target).loading = false;
                return;
            case 19:
                if (result == null) {
                    result = Boolean.FALSE;
                }
                try {
                    // Text defaults to the save error and becomes the success text on true; the
                    // loading indicator is hidden after the toast, so an exception before that
                    // point leaves it showing.
                    String text4 = CreateFinisher.getActivityContext((CreateFinisher) this.target).getResources().getString(R.string.error_save);
                    if (result.booleanValue()) {
                        text4 = CreateFinisher.getServiceContext((CreateFinisher) this.target).getResources().getString(R.string.succesfully_save);
                    }
                    Toast.makeText(CreateFinisher.getFragmentContext((CreateFinisher) this.target), text4, Toast.LENGTH_SHORT).show();
                    ((CreateFinisher) this.target).hideLoading();
                    if (result.booleanValue()) {
                        ((CreateFinisher) this.target).close();
                        // The selection action mode is finished only when the menu action mode
                        // accessor returns non-null.
                        if (CreateFinisher.getMenuActionMode((CreateFinisher) this.target) != null) {
                            CreateFinisher.getSelectionActionMode((CreateFinisher) this.target).finish();
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e8) {
                    CreateFinisher.LOG.error("Error en onPostExecute", e8);
                    return;
                }
            // No post-execute work for mode 23; the result is used only through the task itself.
            case 23:
                return;
            // Handles mode 24; the owner is refreshed after the try, whether the deletion
            // succeeded, failed or threw.
            default:
                try {
                    if (result != null && result.booleanValue()) {
                        Toast.makeText(((DeleteAllDialog) this.target).context, ((DeleteAllDialog) this.target).context.getString(R.string.successfully_delete), Toast.LENGTH_SHORT).show();
                        ((DeleteAllDialog) this.target).dismiss();
                    } else {
                        DeleteAllDialog deleteAllDialog = (DeleteAllDialog) this.target;
                        deleteAllDialog.acceptButton.setEnabled(true);
                        deleteAllDialog.acceptButton.setClickable(true);
                        deleteAllDialog.cancelButton.setEnabled(true);
                        deleteAllDialog.cancelButton.setClickable(true);
                        deleteAllDialog.loadingView.setVisibility(View.GONE);
                        Toast.makeText(((DeleteAllDialog) this.target).context, ((DeleteAllDialog) this.target).context.getString(R.string.error_deleteall), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e9) {
                    DeleteAllDialog.log.error("Error en onPostExecute", e9);
                }
                ((DeleteAllDialog) this.target).owner.refresh();
                return;
        }
    }

    /**
     * Mode 4 fills a table spinner, mode 21 pages an entity list, and the default branch for mode
     * 22 fills or replaces a filtered table; null and empty results are treated alike.
     */
    public final void handleListResult(List result) {
        switch (this.mode) {
            case 4:
                // With two tables the spinner shows three entries, the prompt at position 0 and
                // the tables at 1 and 2; an empty or null list closes the dialog instead.
                if (result != null && result.size() > 0) {
                    AddSqliteLayerDialog sqliteLayerDialog = (AddSqliteLayerDialog) this.target;
                    // Inserts a prompt entry at the front of the returned list itself, so the task
                    // must return a list that supports add.
                    result.add(0, new TableInfo(sqliteLayerDialog.hostActivity.getString(R.string.select_a_table)));
                    // The adapter receives this task as its first argument along with the host
                    // activity and the list.
                    ArrayAdapter dataAdapter = new TableInfoAdapter(this, sqliteLayerDialog.hostActivity, result);
                    dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                    sqliteLayerDialog.tableSpinner.setAdapter(dataAdapter);
                    sqliteLayerDialog.tableSpinner.setEnabled(true);
                    sqliteLayerDialog.enableFields();
                } else {
                    // With no compatible tables the user is told so, orientation is released back
                    // to the sensor and the dialog is dismissed.
                    MapActivity mapActivity = ((AddSqliteLayerDialog) this.target).hostActivity;
                    FragmentHelpers.showStringToastForHost(mapActivity, R.string.nocompatibletables, mapActivity, Toast.LENGTH_SHORT);
                    ((AddSqliteLayerDialog) this.target).hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    ((AddSqliteLayerDialog) this.target).dismiss();
                }
                return;
            case 21:
                // The loaded flag set in runList is cleared at the end of this try; an exception,
                // such as a non-numeric entity id, is logged and leaves the flag true.
                try {
                    ((AlphaListFragment) this.target).emptyView.setVisibility(View.GONE);
                    if (result != null && result.size() > 0) {
                        ((AlphaListFragment) this.target).listView.setVisibility(View.VISIBLE);
                        ((AlphaListFragment) this.target).items.addAll(result);
                        // The last entity's id, parsed as an int, becomes the next page value;
                        // entities with ids 11 to 20 leave page at 20.
                        Entity entity = (Entity) result.get(result.size() - 1);
                        ((AlphaListFragment) this.target).page = Integer.parseInt(entity.getId());
                        ((AlphaListFragment) this.target).adapter.notifyDataSetChanged();
                    } else if (((AlphaListFragment) this.target).items.isEmpty()) {
                        ((AlphaListFragment) this.target).emptyView.setVisibility(View.VISIBLE);
                        ((AlphaListFragment) this.target).emptyView.setText(((AlphaListFragment) this.target).getString(R.string.noresults));
                    }
                    ((AlphaListFragment) this.target).loaded = false;
                    return;
                } catch (Exception e) {
                    AlphaListFragment.LOG.error("Error en onPostExecute", e);
                    return;
                }
            // Mode 22; the searching flag set in runList is cleared at the end, except when an
            // exception is caught first.
            default:
                try {
                    ((AlphaTableFragment) this.target).loadingView.setVisibility(View.GONE);
                    if (result != null && result.size() > 0) {
                        ((AlphaTableFragment) this.target).listView.setVisibility(View.VISIBLE);
                        // When firstLoad is false the earlier filtered items are replaced by this
                        // result; when it is true the result is appended to them.
                        if (!((AlphaTableFragment) this.target).firstLoad) {
                            ((AlphaTableFragment) this.target).filteredItems.clear();
                        }
                        ((AlphaTableFragment) this.target).filteredItems.addAll(result);
                        // As in mode 21, the last entity's numeric id becomes the offset for the
                        // next request.
                        Entity entity2 = (Entity) result.get(result.size() - 1);
                        ((AlphaTableFragment) this.target).offset = Integer.parseInt(entity2.getId());
                        ((AlphaTableFragment) this.target).adapter.notifyDataSetChanged();
                    } else if (!((AlphaTableFragment) this.target).firstLoad) {
                        ((AlphaTableFragment) this.target).listView.setVisibility(View.GONE);
                        ((AlphaTableFragment) this.target).loadingView.setVisibility(View.VISIBLE);
                        ((AlphaTableFragment) this.target).loadingView.setText(((AlphaTableFragment) this.target).getActivity().getString(R.string.noresults));
                    }
                    ((AlphaTableFragment) this.target).searching = false;
                    return;
                } catch (Exception e2) {
                    AlphaTableFragment.LOG.error("Error en onPostExecute", e2);
                    return;
                }

        }
    }

    /**
     * Modes 9, 10, 11 and 18 report a missing feature, refresh feedback and try to open an editor;
     * the default branch for mode 20 shows feature information instead.
     */
    public final void handleFeatureResult(Feature result) {
        switch (this.mode) {
            case 9:
                if (result == null) {
                    Toast.makeText(ActivityFinisherBase.getContext((ActivityFinisherBase) this.target), R.string.error_savinggeometry, Toast.LENGTH_SHORT).show();
                }
                ActivityFinisherBase.getFeedbackView((ActivityFinisherBase) this.target).refresh();
                // Called even for a null feature; startEditFinisher then does nothing.
                startEditFinisher(result);
                return;
            case 10:
                if (result == null) {
                    Toast.makeText(ViewFinisherBase.getContext((ViewFinisherBase) this.target), R.string.error_savinggeometry, Toast.LENGTH_SHORT).show();
                }
                ViewFinisherBase.getFeedbackView((ViewFinisherBase) this.target).refresh();
                startEditFinisher(result);
                return;
            case 11:
                if (result == null) {
                    Toast.makeText(ParentFinisherBase.getContext((ParentFinisherBase) this.target), R.string.error_savinggeometry, Toast.LENGTH_SHORT).show();
                }
                ParentFinisherBase.getFeedbackView((ParentFinisherBase) this.target).refresh();
                startEditFinisher(result);
                return;
            case 18:
                if (result == null) {
                    Toast.makeText(FinisherBase.getContext((FinisherBase) this.target), R.string.error_savinggeometry, Toast.LENGTH_SHORT).show();
                }
                FinisherBase.getFeedbackView((FinisherBase) this.target).refresh();
                startEditFinisher(result);
                return;
            default:
                // A null result falls back to the tool's currently selected feature, which may
                // itself be null, before showing information.
                if (result == null) {
                    result = ((IdentifyTool) this.target).selectedFeature;
                }
                ((IdentifyTool) this.target).showFeatureInfo(result);
                return;
        }
    }

    /**
     * Runs only atasks[0], so the array must hold at least one element; the branches differ only
     * in which logger records a failure, and a null task or an exception yields null.
     */
    public final Feature loadFeature(AsyncTask2... atasks) {
        Feature result = null;
        switch (this.mode) {
            case 9:
                AsyncTask2 task = atasks[0];
                result = null;
                if (task != null) {
                    try {
                        result = (Feature) task.run();
                    } catch (Exception e) {
                        ActivityFinisherBase.log.error("Error al ejecutar operación", e);
                    }
                }
                return result;
            case 10:
                AsyncTask2 task2 = atasks[0];
                result = null;
                if (task2 != null) {
                    try {
                        result = (Feature) task2.run();
                    } catch (Exception e2) {
                        ViewFinisherBase.log.error("Error al ejecutar operación", e2);
                    }
                }
                return result;
            case 11:
                AsyncTask2 task3 = atasks[0];
                result = null;
                if (task3 != null) {
                    try {
                        result = (Feature) task3.run();
                    } catch (Exception e3) {
                        ParentFinisherBase.log.error("Error al ejecutar operación", e3);
                    }
                }
                return result;
            case 18:
                AsyncTask2 task4 = atasks[0];
                result = null;
                if (task4 != null) {
                    try {
                        result = (Feature) task4.run();
                    } catch (Exception e4) {
                        FinisherBase.LOG.error("Error al ejecutar operación", e4);
                    }
                }
                return result;
            default:
                AsyncTask2 task5 = atasks[0];
                result = null;
                if (task5 != null) {
                    try {
                        result = (Feature) task5.run();
                    } catch (Exception e5) {
                        IdentifyTool.log.error("Error al ejecutar operaci\u00ef\u00bf\u00bdn", e5);
                    }
                }
                return result;
        }
    }

    /**
     * Same pattern as loadFeature with a Boolean result: a null first task or an exception gives
     * null, which the post handlers treat as false.
     */
    public final Boolean runBoolean(AsyncTask2... atasks) {
        Boolean result = null;
        switch (this.mode) {
            case 1:
                AsyncTask2 task = atasks[0];
                result = null;
                if (task != null) {
                    try {
                        result = (Boolean) task.run();
                    } catch (Exception e) {
                        TocAdapter.LOG.error("Error al ejecutar operación: ", e);
                    }
                }
                return result;
            case 5:
                AsyncTask2 task2 = atasks[0];
                result = null;
                if (task2 != null) {
                    try {
                        result = (Boolean) task2.run();
                    } catch (Exception e2) {
                        DeleteAllEntitiesDialog.LOG.error("Error al ejecutar la operación", e2);
                    }
                }
                return result;
            case 6:
                AsyncTask2 task3 = atasks[0];
                result = null;
                if (task3 != null) {
                    try {
                        result = (Boolean) task3.run();
                    } catch (Exception e3) {
                        DieCutEntityDialog.LOG.error("Error al ejecutar operación", e3);
                    }
                }
                return result;
            case 7:
                AsyncTask2 task4 = atasks[0];
                result = null;
                if (task4 != null) {
                    try {
                        result = (Boolean) task4.run();
                    } catch (Exception e4) {
                        SanitizeDialog.LOG.error("Error al ejecutar la operación", e4);
                    }
                }
                return result;
            case 8:
                AsyncTask2 task5 = atasks[0];
                result = null;
                if (task5 != null) {
                    try {
                        result = (Boolean) task5.run();
                    } catch (Exception e5) {
                        ActionModeFinisher.log.error("Error al ejecutar operación", e5);
                    }
                }
                return result;
            case 12:
                // Mode 12 starts from FALSE, so a missing task or an exception returns FALSE
                // rather than null; a task that itself returns null still yields null.
                Boolean resultFalse = Boolean.FALSE;
                AsyncTask2 task6 = atasks[0];
                if (task6 != null) {
                    try {
                        resultFalse = (Boolean) task6.run();
                    } catch (Exception e6) {
                        DialogFinisherBase.log.error("Error al ejecutar operación", e6);
                    }
                }
                return resultFalse;
            case 13:
                AsyncTask2 task7 = atasks[0];
                result = null;
                if (task7 != null) {
                    try {
                        result = (Boolean) task7.run();
                    } catch (Exception e7) {
                        ListHolderFinisherBase.log.error("Error al ejecutar operación", e7);
                    }
                }
                return result;
            case 14:
                AsyncTask2 task8 = atasks[0];
                result = null;
                if (task8 != null) {
                    try {
                        result = (Boolean) task8.run();
                    } catch (Exception e8) {
                        FeatureFinisherBase.log.error("Error al ejecutar operación", e8);
                    }
                }
                return result;
            case 19:
                AsyncTask2 task9 = atasks[0];
                result = null;
                if (task9 != null) {
                    try {
                        result = (Boolean) task9.run();
                    } catch (Exception e9) {
                        CreateFinisher.LOG.error("Error al ejecutar operación", e9);
                    }
                }
                return result;
            case 23:
                AsyncTask2 task10 = atasks[0];
                result = null;
                if (task10 != null) {
                    try {
                        result = (Boolean) task10.run();
                    } catch (Exception e10) {
                        CreatePointDataController.log.error("Error al ejecutar operación CreatePointDataExecutor de Cereal: ", e10);
                    }
                }
                return result;
            default:
                AsyncTask2 task11 = atasks[0];
                result = null;
                if (task11 != null) {
                    try {
                        result = (Boolean) task11.run();
                    } catch (Exception e11) {
                        DeleteAllDialog.log.error("Error al ejecutar la operación", e11);
                    }
                }
                return result;
        }
    }

    /**
     * Runs the first task and returns its list or null; modes 21 and 22 also raise their owner's
     * busy flag first.
     */
    public final List runList(AsyncTask2... atasks) {
        List result = null;
        switch (this.mode) {
            case 4:
                AsyncTask2 task = atasks[0];
                result = null;
                if (task != null) {
                    try {
                        result = (List) task.run();
                    } catch (Exception e) {
                        AddSqliteLayerDialog.LOG.error("Error al ejecutar operaci\u00c3\u00b3n", e);
                    }
                }
                return result;
            case 21:
                ((AlphaListFragment) this.target).loaded = true;
                AsyncTask2 task2 = atasks[0];
                result = null;
                if (task2 != null) {
                    try {
                        result = (List) task2.run();
                    } catch (Exception e2) {
                        AlphaListFragment.LOG.error("Error al ejecutar la operaci?n", e2);
                    }
                }
                return result;
            default:
                ((AlphaTableFragment) this.target).searching = true;
                AsyncTask2 task3 = atasks[0];
                result = null;
                if (task3 != null) {
                    try {
                        result = (List) task3.run();
                    } catch (Exception e3) {
                        AlphaTableFragment.LOG.error("Error al ejecutar la operaci\u00ef\u00bf\u00bdn", e3);
                    }
                }
                return result;
        }
    }

    /**
     * Opens a follow-up finisher only when the feature, its layer and the layer's
     * edit-after-creation setting are all present and true; otherwise it returns without effect.
     */
    public final void startEditFinisher(Feature result) {
        switch (this.mode) {
            case 9:
                if (result != null && result.getLayer() != null && result.getLayer().isEditAfterCreation()) {
                    ActivityFinisherBase host = (ActivityFinisherBase) this.target;
                    // The factory is built from the host's secondary context, and the finisher for
                    // the feature's layer receives the host context, parent activity, feedback
                    // view and action mode.
                    Finisher finisher = ConfiguredFinisherFactory.getInstance(ActivityFinisherBase.getContextSecondary(host)).
                            getRenraNexFinisher(result.getLayer(), ActivityFinisherBase.getHostContext(host), ActivityFinisherBase.getParentActivity(host), ActivityFinisherBase.getFeedbackViewSecondary(host), ActivityFinisherBase.getActionMode(host));
                    // The new feature is handed over as the single entry of the notFound list of a
                    // fresh ImportStats, which doFinish then processes.
                    ImportStats importStats = new ImportStats();
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(result);
                    importStats.notFound = arrayList;
                    finisher.doFinish(importStats);
                    return;
                }
                return;
            case 10:
                if (result != null && result.getLayer() != null && result.getLayer().isEditAfterCreation()) {
                    ViewFinisherBase host2 = (ViewFinisherBase) this.target;
                    Finisher finisher2 = ConfiguredFinisherFactory.getInstance(ViewFinisherBase.getContextSecondary(host2)).
                            getRenraNexFinisher(result.getLayer(), ViewFinisherBase.getHostContext(host2), ViewFinisherBase.getParentActivity(host2), ViewFinisherBase.getFeedbackViewSecondary(host2), ViewFinisherBase.getActionMode(host2));
                    ImportStats importStats2 = new ImportStats();
                    ArrayList arrayList2 = new ArrayList();
                    arrayList2.add(result);
                    importStats2.notFound = arrayList2;
                    finisher2.doFinish(importStats2);
                    return;
                }
                return;
            case 11:
                if (result != null && result.getLayer() != null && result.getLayer().isEditAfterCreation()) {
                    ParentFinisherBase host3 = (ParentFinisherBase) this.target;
                    Finisher finisher3 = ConfiguredFinisherFactory.getInstance(ParentFinisherBase.getContextSecondary(host3)).getRenraNexFinisher(result.getLayer(), ParentFinisherBase.getHostContext(host3), ParentFinisherBase.getParentActivity(host3), ParentFinisherBase.getFeedbackViewSecondary(host3), ParentFinisherBase.getActionMode(host3));
                    ImportStats importStats3 = new ImportStats();
                    ArrayList arrayList3 = new ArrayList();
                    arrayList3.add(result);
                    importStats3.notFound = arrayList3;
                    finisher3.doFinish(importStats3);
                    return;
                }
                return;
            // Mode 18, which differs from the others by taking the factory's context from
            // getApplicationContext and the feedback view from getFeedbackViewHandle.
            default:
                if (result != null && result.getLayer() != null && result.getLayer().isEditAfterCreation()) {
                    FinisherBase host4 = (FinisherBase) this.target;
                    Finisher finisher4 = ConfiguredFinisherFactory.getInstance(FinisherBase.getApplicationContext(host4)).getRenraNexFinisher(result.getLayer(), FinisherBase.getHostContext(host4), FinisherBase.getParentActivity(host4), FinisherBase.getFeedbackViewHandle(host4), FinisherBase.getActionMode(host4));
                    ImportStats importStats4 = new ImportStats();
                    ArrayList arrayList4 = new ArrayList();
                    arrayList4.add(result);
                    importStats4.notFound = arrayList4;
                    finisher4.doFinish(importStats4);
                    return;
                }
                return;
        }
    }
}
