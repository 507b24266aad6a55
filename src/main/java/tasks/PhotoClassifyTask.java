package tasks;

import app.photo.metadata.PhotoManager;
import app.photo.metadata.PhotoMetadata;

import renranex.RenraNexListener;

/**
 * Clasifica una foto recién tomada en el hilo de su PhotoManager: si su uuid es el de una
 * geometría, la foto pasa a la capa de enlace de esa capa. Después la lista de fotos del listener
 * se refresca en su hilo de interfaz, porque el fichero puede haber cambiado de nombre.
 */
public final class PhotoClassifyTask implements Runnable {

    public final PhotoManager manager;
    public final PhotoMetadata photo;
    public final RenraNexListener listener;
    public final int mode;

    public PhotoClassifyTask(PhotoManager manager, PhotoMetadata photo, RenraNexListener listener, int mode) {
        this.manager = manager;
        this.photo = photo;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public void run() {
        // insertPhoto gives null when the file could not be registered: nothing to classify.
        if (photo != null) {
            manager.classify(photo);
        }
        if (listener != null) {
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.refreshList();
                }
            });
        }
    }
}
