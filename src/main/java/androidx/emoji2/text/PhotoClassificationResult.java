package androidx.emoji2.text;

import app.photo.metadata.PhotoManager;
import app.photo.metadata.PhotoMetadata;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;

/**
 * Resultado de clasificar una foto (PhotoManager.classify): linkLayerCreated indica que se ha creado
 * la capa de enlace, feature es la geometría que lleva el uuid de la foto y layer la capa en la que
 * ha quedado la foto.
 */
public final class PhotoClassificationResult {

    public final PhotoManager manager;
    public final PhotoMetadata photo;
    public boolean linkLayerCreated;
    public Feature feature;
    public Layer layer;

    public PhotoClassificationResult(PhotoManager manager, PhotoMetadata photo) {
        this.manager = manager;
        this.photo = photo;
    }
}
