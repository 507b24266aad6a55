package app.task;

import java.io.Serializable;

/**
 * Implementar este interface para que una tarea pueda notificar progreso, estado y errores.
 */
public interface TaskListener extends Serializable
{
    /**
     * Every callback except setSyncId identifies the task through processId.
     */
    void setTaskSize(Long processId, Long size);

    void updateProgress(Long processId, Long doneSize);

    void notifyError(Long processId, String phase, String error);

    void updateDetailedStatus(Long processId, Integer code, String text);

    void taskEnd(Long processId);

    void setSyncId(Integer syncId);
}
