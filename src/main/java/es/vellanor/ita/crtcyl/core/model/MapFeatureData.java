package es.vellanor.ita.crtcyl.core.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Attribute values for one feature, checked against a schema. The map must be supplied through
 * setAttributes before values are read or written.
 */
public class MapFeatureData implements Serializable {

	private static final long serialVersionUID = -6024264147934000915L;
	private int id;
	private Map<String, Object> attributes;
	private FeatureSchema schema;
	private Layer layer;

	/**
	 * Checks if an attribute exists in the schema
	 * 
	 * @param attribute
	 */
	private void checkSchema(String attribute) {
		if (!this.schema.hasAttribute(attribute)) {
			throw new IllegalArgumentException("Unsupported attribute name: " + attribute);
		}
	}

	public MapFeatureData(int id, FeatureSchema schema) {
		this.id = id;
		this.schema = schema;
	}

	/**
	 * An unknown name throws IllegalArgumentException instead of returning null.
	 */
	public Object getAttribute(String name) {
		// Attribute names are stored in upper case
		String upperName = name.toUpperCase();
		// Checks if exists
		checkSchema(upperName);
		return this.attributes.get(upperName);
	}

	public Map<String, Object> getAttributes() {
		return this.attributes;
	}

	/**
	 * Unboxes the stored value, so it must be a Double.
	 */
	public double getDouble(String attribute) {
		return (Double) getAttribute(attribute);
	}

	public int getId() {
		return this.id;
	}

	public int getInteger(String attribute) {
		return (Integer) getAttribute(attribute);
	}

	public Layer getLayer() {
		return this.layer;
	}

	public FeatureSchema getSchema() {
		return this.schema;
	}

	/**
	 * A null value comes back as an empty string.
	 */
	public String getString(String attribute) {
		Object value = getAttribute(attribute);
		if (value != null) {
			return value.toString();
		} else
			return "";
	}

	/**
	 * The name is upper-cased before the schema check, so the schema must hold upper-case names.
	 * For example, setAttribute("area", v) is stored under "AREA".
	 */
	public void setAttribute(String name, Object value) {
		// Attribute names are stored in upper case
		String upperName = name.toUpperCase();
		// Checks if exists
		checkSchema(upperName);
		// Adds or updates in HashMap if was already set
		if (this.attributes.containsKey(upperName)) {
			this.attributes.remove(upperName);
		}
		this.attributes.put(upperName, value);
	}

	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;

	}

	public void setLayer(Layer Layer) {
		this.layer = Layer;
	}
}
