package es.vellanor.ita.crtcyl.client.map.style;

/**
 * Fuente de un estilo de texto (elemento "fuente": nombre, tamano, negrita, cursiva).
 */
public class Font {

	private String name;
	private float size;
	private boolean bold;
	private boolean italic;

	public float getSize() {
		return size;
	}
}
