package de.obvara.tools.form.model;

/**
 * The type of a form field (text, number, image, ...); the types are the constants of
 * {@link FieldTypes} and compared by identity.
 */
public class FieldType {

	/**
	 * The id is what FieldTypes.lookup matches, ignoring case; toString shows it as well.
	 */
	private final String id;

	/**
	 * A type of id <code>id</code>; see {@link FieldTypes}.
	 */
	protected FieldType(String id) {
		super();
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
