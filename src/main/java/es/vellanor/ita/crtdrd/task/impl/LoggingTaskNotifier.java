/*
 * Reports task progress, size, status changes, errors and task ends. Each call is formatted into
 * one line tagged with the task id and written to the log at info level, errors included.
 * setSyncId does nothing.
 */
package es.vellanor.ita.crtdrd.task.impl;

import app.task.TaskListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Notificador de progreso que lo registra en el log
 */
public final class LoggingTaskNotifier implements TaskListener {

    // logging
    public static final Log logger = LogFactory.getLog(LoggingTaskNotifier.class);

    @Override
    public final void notifyError(Long taskId, String status, String message) {
        // With %s, a null taskId, status or message prints as the text null instead of throwing.
        String text = String.format("[TASK ERROR - %s] *** Error: %s - %s", taskId, status, message);
        logger.info(text);

    }

    @Override
    public final void setTaskSize(Long taskId, Long size) {
        String message = String.format("[TASK PROGRESS - %s] *** Fijado tamaño de tarea %s.", taskId, size);
        logger.info(message);

    }

    @Override
    public final void updateDetailedStatus(Long taskId, Integer statusId, String status) {
        String text = String.format("[TASK PROGRESS - %s] *** Cambio de estado: %s - %s", taskId, statusId, status);
        logger.info(text);

    }

    @Override
    public final void taskEnd(Long taskId) {
        String message = String.format("[TASK PROGRESS - %s] *** tarea finalizada ***.", taskId);
        logger.info(message);

    }

    @Override
    public final void updateProgress(Long taskId, Long progreso) {
        String message = String.format("[TASK PROGRESS - %s] *** progreso: %s", taskId, progreso);
        logger.info(message);

    }

    /**
     * The sync id is discarded, so it never appears in any logged line.
     */
    @Override
    public final void setSyncId(Integer syncId) {
        // noop

    }
}
