/*
 * Plain mutable holder of six string settings, such as a table name, field names and an encryption
 * mode, exposed only through getters and setters.
 */
package es.vellanor.ita.crtcyl.client.security;

public class UserTable {
	
	private String encryptionMode;
	private String passFieldName;
	private String idFieldName;
	private String tableName;
	private String fields;
	private String bdName;
	
	/**
	 * Leaves every field null; the setters accept any value, including null or empty strings, and
	 * no field is derived from another.
	 */
	public UserTable(){
		
	}

	public String getBdName() {
		return bdName;
	}

	public String getEncryptionMode() {
		return encryptionMode;
	}

	public String getFields() {
		return fields;
	}

	public String getIdFieldName() {
		return idFieldName;
	}

	public String getPassFieldName() {
		return passFieldName;
	}
	
	public String getTableName() {
		return tableName;
	}

	public void setBdName(String bdName) {
		this.bdName = bdName;
	}

	public void setEncryptionMode(String encryptionMode) {
		this.encryptionMode = encryptionMode;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	public void setIdFieldName(String idFieldName) {
		this.idFieldName = idFieldName;
	}

	public void setPassFieldName(String passFieldName) {
		this.passFieldName = passFieldName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	
	
}
