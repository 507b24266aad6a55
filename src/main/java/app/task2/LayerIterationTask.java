/*
 * Walks a layer's features one step at a time on a Handler, posting a step every DELAY_MS
 * milliseconds until the iterator runs out or stopped is set, then posting idle checks until busy,
 * loading and pending are all clear. run resolves the layer and its DAO into fields that the
 * posted runnables share with this task. It returns true as soon as the first step is scheduled,
 * before any feature is handled.
 */
package app.task2;

import android.content.Context;
import android.os.Handler;

import app.dao.CrtDaoFactory;
import app.dialog.CopyPasteDialog;
import app.op.AsyncTask2;
import app.op.ServiceException;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LayerIterationTask extends AsyncTask2<LayerFeatures, Boolean> {
    public static final Log log = LogFactory.getLog(LayerIterationTask.class);
    /**
     * Delay in milliseconds before each posted step or idle check.
     */
    public static final Integer DELAY_MS = 300;

    public final CopyPasteDialog dialog;
    public VectorialLayer layer;
    public OverlapFeatureDAO dao;
    public boolean busy;
    public boolean loading;
    public boolean pending;
    public int index;
    /**
     * Once set, scheduleNext posts no further steps and goes to the idle check instead.
     */
    public boolean stopped;

    public LayerIterationTask(Context act, CopyPasteDialog dialog) {
        super(act);
        this.dialog = dialog;
        this.busy = false;
        this.loading = false;
        this.pending = false;
        this.index = 0;
        this.stopped = false;
    }

    @Override
    public final Boolean run() throws ServiceException {
        Boolean out = false;
        log.debug("init");
        if (this.input != null && this.input.features != null && this.input.features.size() != 0 && this.input.layer != null) {
            try {
                layer = (VectorialLayer) this.input.layer;
                dao = CrtDaoFactory.getInstance(context).resolveVectorFeatureDao(layer);
                List<Feature> features = this.input.features;
                if (features != null) {
                    this.loading = false;
                    this.pending = false;
                    // loading and pending are cleared before the first step; busy keeps its value.
                    scheduleNext(features.iterator());
                }
                out = true;
            } catch (DAOException e) {
                log.error("Error al ejecutar operaci\u00f3n", e);
                throw new ServiceException(e);
            }
            log.debug("end");
        }
        return out;
    }

    // Programa el siguiente paso mientras queden elementos; si no, la comprobación final
    public final void scheduleNext(Iterator<Feature> iterator) {
        if (iterator == null) {
            return;
        }
        if (iterator.hasNext() && !stopped) {
            // new Handler() binds to the Looper of the calling thread, so scheduleNext has to run
            // on a thread that has one.
            new Handler().postDelayed(new androidx.appcompat.widget.StepRunnable(11, this, iterator), DELAY_MS);
        } else {
            postIdleCheck();
        }
    }

    public final boolean isIdle() {
        return !busy && !loading && !pending;
    }

    public final void postIdleCheck() {
        if (isIdle()) {
            // When already idle nothing is posted, which ends the chain of checks.
            return;
        }
        new Handler().postDelayed(new androidx.activity.ActionRunnable(this, 13), DELAY_MS);
    }
}
