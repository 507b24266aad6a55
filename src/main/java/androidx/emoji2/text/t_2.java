package androidx.emoji2.text;

import app.photo.metadata.PhotoManager;
import app.photo.metadata.PhotoMetadata;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;

/**
 * Resultado de clasificar una foto (PhotoManager.classify): a indica que se ha creado la capa de
 * enlace, c es la geometría que lleva el uuid de la foto y d la capa en la que ha quedado la foto.
 */
public final class t_2 {

    public final PhotoManager manager;
    public final PhotoMetadata photo;
    public boolean a;
    public Feature c;
    public Layer d;

    public t_2(PhotoManager manager, PhotoMetadata photo) {
        this.manager = manager;
        this.photo = photo;
    }
}
