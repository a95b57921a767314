package de.obvara.tools.converter;

/**
 * The type token for the canonical string form of a value: converters to
 * {@link Canonical} produce a string that identifies the value and can be
 * read back.
 */
public final class Canonical {

	/**
	 * Never instantiated; only the class object is used, as a conversion target.
	 */
	private Canonical() {
		super();
	}
}
