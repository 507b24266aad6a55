package es.vellanor.ita.crtcyl.core.model;

import java.io.Serializable;

/**
 * Restricción de tamaño de las geometrías de una capa (área en m2). Mínimo y máximo a 0
 * desactivan la comprobación; máximo 0 significa sin límite superior.
 */
public class RangeExtended implements Serializable {

	private static final long serialVersionUID = 8254310946367130177L;
	private double min;
	private double max;

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}
}
