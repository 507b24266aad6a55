package es.vellanor.ita.crtdrd.task.impl;

import androidx.appcompat.widget.StepRunnable;

import app.geo.tree.WktReader;
import app.task.ProcessTask;
import task.TaskExecutor;
import app.task.TaskId;
import exceptions.TaskException;
import runtime.RuntimeConfig;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Lanzador de tareas de usuario. Las tareas se ejecutan en segundo plano mediante un ExecutorService */
public final class TaskLauncher implements TaskExecutor {


    public static final Log logger = LogFactory.getLog(TaskLauncher.class);
    public WktReader taskStore = new WktReader();
    /** Configuración que recibe el lanzador (ITASyncClient la fija antes de lanzar la sincronización). */
    public RuntimeConfig config;

    /** Ejecuta la tarea en segundo plano.
     *
     */
    public final void runInBackground(TaskDefinition definition) throws TaskException {
        // The task class needs an accessible no-argument constructor. Any reflection failure,
        // including a failed cast to ProcessTask, becomes a TaskException.
        Class clazz = definition.taskClass;
        ProcessTask task;
        try {
            task = (ProcessTask) clazz.newInstance();
        } catch (Exception e) {
            throw new TaskException("No se pudo instanciar la clase de la tarea", e);
        }
        // Definition and notifier are set before the task is queued, so they are in place when it
        // runs.
        task.setDefinition(definition);
        task.setNotifier(definition.notifier);
        // ejecución de la tarea
        ExecutorService executor = Executors.newFixedThreadPool(5);
        executor.execute(new StepRunnable(14, this, task));
        executor.shutdown();
        // Returns as soon as the task is queued, so failures inside the task do not reach the
        // caller.
        long mainThreadId = Thread.currentThread().getId();



        System.out.println("Hilo de ejecución principal: " + mainThreadId);

    }

    /** Registra la tarea, guarda su estado y la ejecuta en segundo plano */
    public final long submit(TaskDefinition definition) throws TaskException {
        // generamos su id único
        Long taskId = (long) (((Map) taskStore.tasks).size() + 1);
        // The id is the store size plus one: 3 stored tasks give id 4. It stays unique only while
        // no entries are removed.
        TaskId task = new TaskId();
        definition.taskClass.toString();
        task.id = taskId;
        ((Map) taskStore.tasks).put(taskId, task);
        // guarda el estado inicial
        task = (TaskId) ((Map) taskStore.tasks).get(taskId);
        taskStore.statusId = null;
        taskStore.message = null;
        new Date();
        taskStore.persist(task);
        // realiza la tarea en segundo plano
        try {
            runInBackground(definition);
            // actualiza la tarea
            task = (TaskId) ((Map) taskStore.tasks).get(taskId);
            taskStore.statusId = null;
            taskStore.message = null;
            new Date();
            // guarda el estado de ejecución
            taskStore.persist(task);
        } catch (Throwable e) {
            // Only failures up to queuing land here. The error state is persisted before the
            // exception is rethrown.
            String message = String.format("Error en la ejecución de la tarea %s.", taskId);
            // actualiza el estado de error la tarea
            task = (TaskId) ((Map) taskStore.tasks).get(taskId);
            taskStore.statusId = null;
            taskStore.message = null;
            new Date();
            taskStore.persist(task);
            // avisa de que se ha producido un error durante la ejecución
            throw new TaskException(message, e);
        }
        return taskId;
    }
}
