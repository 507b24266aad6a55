package app.geo.tree;

import app.geom.precision.DoubleMantissaTruncator;
import app.task.TaskId;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Holder with two unrelated uses, chosen by the constructor. With an owner it is the coordinate
 * filter of a common-bits computation (ObjectHolder kind 29): every coordinate it visits narrows
 * the bits that all x values, and all y values, share. Without arguments it is the in-memory store
 * of submitted tasks of TaskLauncher, keyed by task id.
 */
public final class WktReader implements CoordinateFilter {
    public final Object owner;
    public final DoubleMantissaTruncator xBits;
    public final DoubleMantissaTruncator yBits;

    /** Tasks by id. */
    public final Map tasks;
    /** Status and message of the last state change of a task. */
    public Object statusId;
    public String message;

    public WktReader(Object owner) {
        this.owner = owner;
        this.xBits = new DoubleMantissaTruncator();
        this.yBits = new DoubleMantissaTruncator();
        this.tasks = null;
    }

    public WktReader() {
        this.owner = null;
        this.xBits = null;
        this.yBits = null;
        this.tasks = new HashMap();
    }

    @Override
    public final void filter(Coordinate coordinate) {
        this.xBits.truncate(coordinate.x);
        this.yBits.truncate(coordinate.y);
    }

    /** Saves the task's current state: the task is stored under its id. */
    public final void persist(TaskId task) {
        this.tasks.put(task.id, task);
    }
}
