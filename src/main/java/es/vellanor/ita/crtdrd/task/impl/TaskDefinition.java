/*
 * Carries what one task run needs: the application, the user, the class to instantiate, an
 * optional listener and a parameter map keyed by parameter name.
 */
package es.vellanor.ita.crtdrd.task.impl;

import java.io.Serializable;
import java.util.HashMap;

import app.task.TaskListener;
import task.TaskSpec;

/**
 * Implementación del objeto TaskDefinition que recoge la definición de la tarea
 */
public final class TaskDefinition implements Serializable, TaskSpec {

    public String application;
    public String user;
    public Class taskClass;

    /** Listener para tareas */
    public TaskListener notifier;

    /**
     * The field is final and the map starts empty, so callers fill it in place.
     */
    public final HashMap parameters = new HashMap();

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{user=" + user);
        buffer.append(", aplicacion=" + application);
        buffer.append(", classTask=" + taskClass);
        buffer.append(", parameters=" + parameters + " }");

        return buffer.toString();
    }
}
