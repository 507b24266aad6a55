package app.runnables;

import app.photo.metadata.PhotoLayerManager;
import app.photo.metadata.PhotoManager;
import app.photo.metadata.PhotoMetadata;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Background step handed to an executor; the code picks the step. 6: the photos of a removed
 * link layer are deleted (index, list and file), then the executor is shut down.
 */
public final class PhotoRemovalTask implements Runnable {

    public final PhotoLayerManager layerManager;
    public final PhotoManager manager;
    public final ExecutorService executor;
    public final int action;

    public PhotoRemovalTask(PhotoLayerManager layerManager, PhotoManager manager, ExecutorService executor, int action) {
        this.layerManager = layerManager;
        this.manager = manager;
        this.executor = executor;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 6: {
                // A copy, because removePhoto takes each photo out of the live list.
                for (Object photo : new ArrayList<Object>(this.manager.photos)) {
                    if (!this.manager.removePhoto((PhotoMetadata) photo)) {
                        PhotoLayerManager.log.error("No se ha podido borrar la foto " + ((PhotoMetadata) photo).file);
                    }
                }
                this.executor.shutdown();
                return;
            }
            default:
                return;
        }
    }
}
