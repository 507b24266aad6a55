package es.vellanor.ita.crtcyl.core.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Maps attribute names to types. Names match exactly, with no case folding.
 */
public class FeatureSchema implements Cloneable, Serializable {

	private static final long serialVersionUID = 1117764972093760772L;

	private HashMap<String, AttributeType> attributes = null;

	/**
	 * Creates a Schema
	 */
	public FeatureSchema() {
		this.attributes = new HashMap<String, AttributeType>();
	}

	/**
	 * Adds an attribute to the schema. If already exists, updates
	 * 
	 * @param name
	 * @param type
	 */
	public void addAttribute(String name, AttributeType type) {
		this.attributes.put(name, type);
	}

	/**
	 * Returns an object clone of this object
	 */
	@Override
	public Object clone() {

		// Builds a fresh map instead of calling super.clone, so adding to the copy leaves this
		// schema unchanged. The AttributeType values are shared.
		FeatureSchema clone = new FeatureSchema();
		for (String key : this.attributes.keySet()) {
			clone.addAttribute(key, this.attributes.get(key));
		}
		return clone;

	}

	/**
	 * Returns the number of attributes in the schema
	 * 
	 * @return
	 */
	public int getAttributeCount() {
		return this.attributes.size();
	}

	/**
	 * Retrieves the data type of an attribute
	 * 
	 * @param attribute
	 * @return
	 */
	public AttributeType getAttributeType(String attribute) {
		// Returns null for an unknown name.
		return this.attributes.get(attribute);
	}

	/**
	 * Checks if a desired attribute exists
	 * 
	 * @param name
	 * @return
	 */
	public boolean hasAttribute(String name) {
		if (this.attributes.containsKey(name))
			return true;
		else
			return false;
	}

}
