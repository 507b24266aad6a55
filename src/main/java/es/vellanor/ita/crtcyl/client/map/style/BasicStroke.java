package es.vellanor.ita.crtcyl.client.map.style;

/**
 * Trazo de líneas y bordes: su anchura (elemento "anchura" del XML de simbologías).
 */
public class BasicStroke {

	private final float lineWidth;

	public BasicStroke(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}
}
