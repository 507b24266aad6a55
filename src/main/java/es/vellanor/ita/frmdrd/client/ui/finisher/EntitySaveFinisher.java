/*
 * When an import result lists entities with errors, starts an EntityOperationTask on the first of
 * them in the background through an AsyncOperationTask with operation type 2. It passes no
 * ActionMode, so the inherited actionMode is null here.
 */
package es.vellanor.ita.frmdrd.client.ui.finisher;

import android.app.Activity;
import android.content.Context;

import app.feedback.FeedbackView;
import app.op.AsyncTask2;
import app.op.EntityOperationTask;
import app.finisher.ImportStats;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.Table;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lanza en segundo plano la operación sobre la primera entidad con error del resultado.
 */
public final class EntitySaveFinisher extends DialogFinisher {

    public static final Log log = LogFactory.getLog(EntitySaveFinisher.class);

    public ImportStats finishResult;

    public Table table;

    public EntitySaveFinisher(Context context, Activity parentActivity, FeedbackView feedbackView) {
        super(context, parentActivity, feedbackView, null);
    }

    /**
     * Lanza la operación sobre la primera entidad con error.
     * @param finishResult Objeto con información del resultado
     */
    @Override
    public final void doFinish(final ImportStats finishResult) {
        // A null result, a null error list or an empty one does nothing, and finishResult and
        // table keep their earlier values.
        if (finishResult != null) {
            List errors = finishResult.errors;
            if (errors != null && errors.size() != 0) {
                try {
                    this.finishResult = finishResult;

                    // Only the first error entity is handled; a non-Entity element fails the cast
                    // and is caught below.
                    Entity entity = (Entity)finishResult.errors.get(0);
                    this.table = entity.getTable();
                    AsyncTask2 task = new EntityOperationTask(context);
                    task.input = entity;
                    new AsyncOperationTask(this, 2)
                            .execute(new AsyncTask2[]{task});
                } catch (final Exception e) {
                    // Failures are only logged, so the caller gets no sign of them.
                    log.error("Error al finalizar la edición", e);
                }
            }
        }
    }
}
