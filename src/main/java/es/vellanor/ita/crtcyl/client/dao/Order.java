package es.vellanor.ita.crtcyl.client.dao;

import java.io.Serializable;

/**
 * Criterio de ordenación de una búsqueda: propiedad (columna) y sentido. Por defecto ascendente.
 */
public class Order implements Serializable {

	private static final long serialVersionUID = 6514867213850187164L;
	private String propertyName;
	private boolean ascending = true;

	public String getPropertyName() {
		return propertyName;
	}

	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
}
