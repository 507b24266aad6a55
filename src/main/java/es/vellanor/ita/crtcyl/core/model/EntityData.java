/*
 * Plain holder pairing a String id with an array of data fields; both stay null until set through
 * the constructor or setters.
 */
package es.vellanor.ita.crtcyl.core.model;

public class EntityData {

	protected DataField[] dataFields;
	protected String id;

	public EntityData(String id) {
		this.id = id;
	}
	public EntityData() {

	}

	public DataField[] getDataFields() {
		return dataFields;
	}

	public String getId() {
		return id;
	}

	public void setDataFields(DataField[] dataFields) {
		this.dataFields = dataFields;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	
	
}
