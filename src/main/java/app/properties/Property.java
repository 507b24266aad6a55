/*
 * Immutable key/value pair; toString returns only the key, not the value.
 */
package app.properties;

public final class Property {
	public final String key;
	public final String value;

	public Property(String key, String value) {
		this.key = key;
		this.value = value;

	}

	@Override
	public String toString() {
		return this.key;
	}

}
