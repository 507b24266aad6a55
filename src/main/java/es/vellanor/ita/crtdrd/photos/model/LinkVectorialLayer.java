package es.vellanor.ita.crtdrd.photos.model;

import es.vellanor.ita.crtcyl.core.model.VectorialLayer;

/**
 * Capa vectorial enlazada a otra capa (la capa de fotos de una capa): linkedTo es el id de la capa
 * enlazada, tras la que se coloca en la lista de capas.
 */
public class LinkVectorialLayer extends VectorialLayer {

	private String linkedTo;

	public String getLinkedTo() {
		return linkedTo;
	}

	public void setLinkedTo(String linkedTo) {
		this.linkedTo = linkedTo;
	}
}
