package androidx.activity;

import app.listeners.MapActivity;
import app.photo.metadata.PhotoManager;
import app.task2.LayerIterationTask;

import map.sketch.tools.LongPressTouchHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runnable holder; the code picks the owner and the step: 12 the end of the double back press window (MapActivity), 13 the idle
 * check of a copy (LayerIterationTask), 14 loading a photo folder (PhotoManager), 15 a long press
 * (LongPressTouchHandler).
 */
public final class ActionRunnable implements Runnable {

    public final Object owner;
    public final int action;

    public ActionRunnable(Object owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 12:
                // A second back press is only taken within the two seconds after the first.
                ((MapActivity) this.owner).backPressed = false;
                return;
            case 13: {
                LayerIterationTask task = (LayerIterationTask) this.owner;
                task.postIdleCheck();
                return;
            }
            case 14: {
                PhotoManager manager = (PhotoManager) this.owner;
                File[] files = manager.directory.listFiles(manager.storage);
                ArrayList list = files != null ? new ArrayList(Arrays.asList(files)) : new ArrayList();
                PhotoManager.loadFiles(manager, list);
                PhotoManager.classifyPending(manager, manager.photos);
                return;
            }
            case 15: {
                // The press was held long enough: the tool gets the cancel that asks to delete the
                // grabbed vertex.
                LongPressTouchHandler handler = (LongPressTouchHandler) this.owner;
                if (handler.pressed) {
                    handler.pressed = false;
                    handler.delegate.cancel();
                }
                return;
            }
            default:
                return;
        }
    }
}
