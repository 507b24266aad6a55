package es.vellanor.ita.crtcyl.core.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The constructor is private, so new types can only be added here as constants.
 */
public class AttributeType implements Serializable {
	private static final long serialVersionUID = -4475809207996663216L;
	// Initialize data type per attribute
	public static final AttributeType STRING = new AttributeType("STRING", String.class);
	public static final AttributeType INTEGER = new AttributeType("INTEGER", Integer.class);
	public static final AttributeType DATE = new AttributeType("DATE", Date.class);
	public static final AttributeType DOUBLE = new AttributeType("DOUBLE", Double.class);
	public static final AttributeType OBJECT = new AttributeType("OBJECT", Object.class);
	   // Value of the type
	private String name;
	private Class javaClass;

	/**
	 * Constructor, the AttributeType is based on a Java wrapper class (Double,
	 * Integer, String, Object, ...)
	 *
	 * @param name
	 * @param javaClass
	 */
	private AttributeType(String name, Class javaClass) {
		this.name = name;
		this.javaClass = javaClass;
	}

	/**
	 * Returns the wrapper class of the given type
	 * 
	 * @param type
	 * @return
	 */
	public Class getClass(AttributeType type) {
		return type.javaClass;
	}

	/**
	 * Returns the String representation of the type
	 * 
	 * @return
	 */
	@Override
	public String toString() {
		return this.name;
	}

}
