/*
 * Relays the progress of a sync task to the user and to the sync client. Size, detailed status and
 * server sync id are only logged. Progress, error and end events are posted to a main-looper
 * handler, so the notification and Toast calls run on the UI thread. setClient must be called
 * before an end event with a non-negative id arrives, because that event calls finishSync on the
 * stored client.
 */
package es.vellanor.ita.crtdrd.integracion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.sync.config.SyncClient;
import es.vellanor.ita.crtcyl.sync.service.SyncService;
import es.vellanor.ita.crtdrd.integracion.checkin.CheckinNotificationFacade;

import app.task.TaskListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Notificador de la sincronización: muestra su progreso en la barra de notificaciones, los errores
 * también en un aviso, y al terminar la tarea pide al cliente que la termina (finishSync). El
 * progreso que recibe es el estado de la sincronización (ordinal de SyncService.SyncStates). Un fin
 * con id negativo indica que la sincronización no se llegó a lanzar.
 */
public class TaskStatusNotifier implements TaskListener {

    protected static final Log LOGGER = LogFactory.getLog(TaskStatusNotifier.class);

    private final transient Context ctx;
    private final transient Handler handler;
    private transient SyncClient client;

    public TaskStatusNotifier(Context ctx) {
        this.ctx = ctx;
        // Binding to the main looper lets any caller's thread post UI work safely.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void setClient(SyncClient client) {
        this.client = client;
    }

    @Override
    public void setTaskSize(Long processId, Long size) {
        LOGGER.info("Tarea " + processId + ": tamaño " + size);
    }

    @Override
    public void updateProgress(Long processId, Long doneSize) {
        // The progress value carries a SyncStates ordinal, not a byte count.
        final int state = doneSize.intValue();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == SyncService.SyncStates.CHECKING_CONNECTIVIY.ordinal()) {
                    CheckinNotificationFacade.notifyStarted(ctx);
                } else {
                    // The ordinal is scaled so the last state gives 100, using integer division:
                    // with six states, ordinal 3 gives 3 * 100 / 5 = 60.
                    CheckinNotificationFacade.notifyProgress(ctx,
                            state * 100 / (SyncService.SyncStates.values().length - 1));
                }
            }
        });
    }

    @Override
    public void notifyError(Long processId, String phase, final String error) {
        LOGGER.error("Error en la sincronización (" + phase + "): " + error);
        handler.post(new Runnable() {
            @Override
            public void run() {
                CheckinNotificationFacade.notifyError(ctx);
                // The raw error message is shown to the user for the long duration.
                Toast.makeText(ctx, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void updateDetailedStatus(Long processId, Integer code, String text) {
        LOGGER.info("Tarea " + processId + ": estado " + code + " " + text);
    }

    @Override
    public void taskEnd(Long processId) {
        // A negative id returns without posting anything. A null id still finishes normally.
        if (processId != null && processId < 0) {
            return;
        }
        // The client is read now, so a later setClient call does not change which client the
        // posted runnable finishes.
        final SyncClient endedClient = client;
        handler.post(new Runnable() {
            @Override
            public void run() {
                CheckinNotificationFacade.notifyFinished(ctx);
                endedClient.finishSync();
            }
        });
    }

    @Override
    public void setSyncId(Integer syncId) {
        LOGGER.info("Sincronización " + syncId + " creada en el servidor");
    }
}
