package es.vellanor.ita.crtcyl.core.model;

import java.io.Serializable;

/**
 * Valor de un campo de una entidad: nombre de la columna y su valor como texto.
 */
public class DataField implements Serializable {

	private static final long serialVersionUID = 3151752342046170413L;
	protected String fieldName;
	protected String fieldValue;

	public DataField() {

	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	@Override
	public String toString() {
		return fieldName + "=" + fieldValue;
	}
}
