package de.obvara.tools.form.model;

/**
 * The known form field types.
 */
public final class FieldTypes {

	public static final FieldType CHECKBOX = new FieldType("checkbox"); //$NON-NLS-1$

	public static final FieldType DATETIME = new FieldType("datetime"); //$NON-NLS-1$

	public static final FieldType IMAGE = new FieldType("image"); //$NON-NLS-1$

	public static final FieldType NUMBER = new FieldType("number"); //$NON-NLS-1$

	public static final FieldType SIGNATURE = new FieldType("signature"); //$NON-NLS-1$

	public static final FieldType TEXT = new FieldType("text"); //$NON-NLS-1$

	/**
	 * Only the types listed here are found by lookup, so a new constant must be added here too.
	 */
	private static final FieldType[] TYPES = { CHECKBOX, DATETIME, IMAGE, NUMBER, SIGNATURE, TEXT };

	/**
	 * The type of id <code>id</code> (ignoring case), null if unknown.
	 */
	public static FieldType lookup(String id) {
		for (FieldType type : TYPES) {
			// equalsIgnoreCase answers false for a null id, so lookup(null) gives null.
			if (type.getId().equalsIgnoreCase(id)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * True if fields of <code>type</code> show text (and are {@link TextBasedField}s).
	 */
	static boolean isTextBased(FieldType type) {
		return type == TEXT || type == NUMBER || type == DATETIME || type == CHECKBOX;
	}

	private FieldTypes() {
	}
}
