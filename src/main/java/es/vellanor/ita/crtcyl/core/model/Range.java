package es.vellanor.ita.crtcyl.core.model;

import java.io.Serializable;

/**
 * Rango de escalas (niveles de zoom) en el que se muestra una capa o sus etiquetas. Ambos
 * extremos son inclusivos.
 */
public class Range implements Serializable {

	private static final long serialVersionUID = -2719436367227183618L;
	private int min;
	private int max;

	public Range(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}
}
