package de.obvara.tools.attribute;

/**
 * A key for an attribute of an {@link IAttributeSupport} object. Keys are told apart by identity:
 * two attributes of the same name are different keys.
 */
public class Attribute {

	/**
	 * No equals or hashCode: identity decides, so the same instance must be used to store and to
	 * read.
	 */
	private final String name;

	public Attribute(final String name) {
		this.name = name;
	}

	/**
	 * The name of the attribute (for logs).
	 */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
