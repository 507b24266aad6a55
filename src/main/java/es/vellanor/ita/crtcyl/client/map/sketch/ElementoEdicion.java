package es.vellanor.ita.crtcyl.client.map.sketch;

/**
 * Elemento de edición del mapa. Base de ElementoCorte.
 */
public class ElementoEdicion {
}
