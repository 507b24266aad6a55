/*
 * Runs an EditableSketch as an ApiCall and reports its outcome through a TaskSource. Sketches that
 * ask to auto-resolve missing features are rejected when the call is built. run executes the
 * sketch against the connection's client and sorts failures three ways: a DeadObjectException goes
 * back to the caller, any other RemoteException is turned into a Status and then into a
 * StatusException on the task source, and a RuntimeException is set on the task source as it is.
 * register records the task source in a holder map and queues a completion listener on the main
 * executor.
 */
package app.call;

import android.os.DeadObjectException;
import android.os.RemoteException;

import app.errors.ResolvableStatusException;
import app.errors.StatusException;
import app.features.FeatureInfo;
import app.geo.tree.ObjectHolder;
import app.mapping.BufferDefaults;
import app.tasks.CallbackExecutors;
import app.tasks.CompletionListener;
import app.tasks.ListenerQueue;
import app.tasks.MainExecutor;
import app.tasks.PendingTask;
import app.tasks.TaskSource;

import com.google.android.gms.common.api.Status;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

/**
 * Llamada de escritura de mejor esfuerzo, que no admite métodos que resuelvan automáticamente funciones ausentes.
 */
public final class BestEffortWriteCall extends ApiCall {
    public final TaskSource taskSource;
    public final EditableSketch sketch;
    public final BufferDefaults exceptionMapper;

    public BestEffortWriteCall(EditableSketch sketch, TaskSource taskSource, BufferDefaults bufferDefaults) {
        super(2);
        this.taskSource = taskSource;
        this.sketch = sketch;
        this.exceptionMapper = bufferDefaults;
        // The fields are assigned before this check, but throwing here means the object never
        // reaches the caller.
        if (sketch.autoResolveMissingFeatures) {
            throw new IllegalArgumentException("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
        }
    }

    @Override
    public final boolean shouldAutoResolve(ApiConnection connection) {
        // The constructor rejects sketches with this flag set, so the flag was false when the call
        // was built.
        return this.sketch.autoResolveMissingFeatures;
    }

    @Override
    public final FeatureInfo[] getFeatures(ApiConnection connection) {
        // The sketch's features are cast to FeatureInfo[], so the sketch must hold an array of
        // that type or this throws ClassCastException.
        return (FeatureInfo[]) this.sketch.features;
    }

    @Override
    public final void onFailure(Status status) {
        StatusException exception;
        // A status that carries a resolution is wrapped in ResolvableStatusException, any other in
        // a plain StatusException. Either way the task source fails with it.
        if (status.hasResolution()) {
            exception = new ResolvableStatusException(status);
        } else {
            exception = new StatusException(status);
        }
        this.taskSource.setException(exception);
    }

    @Override
    public final void onException(RuntimeException e) {
        this.taskSource.setException(e);
    }

    @Override
    public final void run(ApiConnection connection) throws DeadObjectException {
        try {
            this.sketch.execute(connection.client, this.taskSource);
        } catch (DeadObjectException e) {
            throw e;
        } catch (RemoteException e2) {
            onFailure(ApiCall.toStatus(e2));
        } catch (RuntimeException e3) {
            this.taskSource.setException(e3);
        }
    }

    @Override
    public final void register(ObjectHolder objectHolder, boolean value) {
        ((Map) objectHolder.secondary).put(this.taskSource, Boolean.valueOf(value));
        PendingTask task = this.taskSource.task;
        ObjectHolder callback = new ObjectHolder(objectHolder, this.taskSource, 9);
        MainExecutor executor = CallbackExecutors.MAIN;
        CompletionListener listener = new CompletionListener(executor, callback);
        ListenerQueue listeners = task.listeners;
        // la cola de escuchadores se crea bajo demanda
        synchronized (listeners.lock) {
            if (listeners.queue == null) {
                listeners.queue = new ArrayDeque<>();
            }
            ((Queue) listeners.queue).add(listener);
        }
        task.flush();
    }
}
