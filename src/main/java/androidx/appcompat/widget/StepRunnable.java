package androidx.appcompat.widget;

import android.os.Handler;
import android.widget.LinearLayout;

import app.dialog.SigpacSearchDialog;
import app.dialog.SigpacSearchTask;
import app.layers.LayerConfigManager;
import app.listeners.ModeTask;
import app.photo.metadata.PhotoLayerManager;
import app.photo.metadata.PhotoManager;
import app.task.ProcessTask;
import app.task2.LayerIterationTask;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtdrd.task.impl.TaskLauncher;

import geo.IndexedName;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Runnable shared by several background and UI steps; the code picks the owner and the action:
 * 8, 9, 10 fill the parcel, polygon and enclosure lists of the SIGPAC search (SigpacSearchTask), 11
 * copies the next feature (LayerIterationTask), 12 loads the default photo folder
 * (PhotoLayerManager), 13 adds a new link layer (PhotoLayerManager), 14 runs a user task
 * (TaskLauncher).
 */
public final class StepRunnable implements Runnable {

    public final int action;
    public final Object owner;
    /**
     * The value captured with the owner (list, iterator, executor, layer or task).
     */
    public final Object value;

    public StepRunnable(int action, Object owner, Object value) {
        this.action = action;
        this.owner = owner;
        this.value = value;
    }

    /**
     * Shows a result list in the spinner of the next SIGPAC level and reselects the remembered item.
     */
    public static void showLevel(SigpacSearchDialog dialog, List<IndexedName> items, android.widget.Spinner spinner,
                                 LinearLayout layout, IndexedName remembered) {
        dialog.fillSpinner(items, spinner);
        spinner.setClickable(true);
        layout.setVisibility(LinearLayout.VISIBLE);
        // As at the other levels, only positions above 0 are applied.
        int position = SigpacSearchDialog.findItemPosition(remembered, spinner);
        if (position > 0) {
            spinner.setSelection(position);
        }
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 8: {
                SigpacSearchDialog dialog = ((SigpacSearchTask) this.owner).owner;
                showLevel(dialog, (List<IndexedName>) this.value, dialog.parcelSpinner, dialog.parcelLayout, SigpacSearchDialog.selectedParcel);
                return;
            }
            case 9: {
                SigpacSearchDialog dialog = ((SigpacSearchTask) this.owner).owner;
                showLevel(dialog, (List<IndexedName>) this.value, dialog.polygonSpinner, dialog.polygonLayout, SigpacSearchDialog.selectedPolygon);
                return;
            }
            case 10: {
                SigpacSearchDialog dialog = ((SigpacSearchTask) this.owner).owner;
                showLevel(dialog, (List<IndexedName>) this.value, dialog.enclosureSpinner, dialog.enclosureLayout, SigpacSearchDialog.selectedEnclosure);
                return;
            }
            case 11: {
                LayerIterationTask task = (LayerIterationTask) this.owner;
                Iterator<Feature> iterator = (Iterator<Feature>) this.value;
                // One feature at a time: while the previous copy or an overlap question is still
                // open, this step waits.
                if (task.loading || task.pending) {
                    new Handler().postDelayed(this, LayerIterationTask.DELAY_MS);
                    return;
                }
                Feature source = iterator.next();
                Feature copy = new Feature();
                copy.setGeometry(source.getGeometry());
                copy.setData(source.getData());
                copy.setLayer(task.layer);
                copy.setTable(task.layer);
                new ModeTask(task).execute(new Feature[]{copy});
                task.scheduleNext(iterator);
                return;
            }
            case 12: {
                // The default photo folder gets its manager, which loads its photos on its own
                // thread; link layers are created in that folder.
                PhotoLayerManager manager = (PhotoLayerManager) this.owner;
                PhotoManager defaultManager = manager.getManager(null);
                manager.photosDir = defaultManager.directory;
                ((ExecutorService) this.value).shutdown();
                return;
            }
            case 13: {
                PhotoLayerManager manager = (PhotoLayerManager) this.owner;
                try {
                    new LayerConfigManager(manager.activity).addLayer((Layer) this.value);
                    manager.activity.reloadProject();
                } catch (Exception ex) {
                    PhotoManager.log.error("Error al añadir la capa de enlace", ex);
                }
                return;
            }
            case 14: {
                try {
                    ((ProcessTask) this.value).execute();
                } catch (Exception ex) {
                    TaskLauncher.logger.error("Error en la ejecución de la tarea", ex);
                }
                return;
            }
            default:
                return;
        }
    }
}
