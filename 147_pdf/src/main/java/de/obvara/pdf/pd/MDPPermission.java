package de.obvara.pdf.pd;

/**
 * The modification detection and prevention (MDP) permission level of a certified document (the
 * /P entry of the DocMDP transform parameters).
 */
public enum MDPPermission {
	/** No certification signature, so no permission level applies. */
	Undefined(0),
	/** No changes to the document are permitted. */
	NoChanges(1),
	/** Filling in forms, instantiating page templates and signing are permitted. */
	FillAndSign(2),
	/** As FillAndSign, plus creating, deleting and modifying annotations. */
	FillSignAndAnnotate(3),
	/** The permission level could not be determined. */
	Unknown(-1);

	/**
	 * The permission for the /P value <code>value</code>; a value that is no known level gives
	 * {@link #Unknown}.
	 */
	public static MDPPermission of(int value) {
		// Unknown is matched by -1 as well, and 0 gives Undefined; any other value outside 1 to 3
		// gives Unknown.
		for (MDPPermission permission : values()) {
			if (permission.value == value) {
				return permission;
			}
		}
		return Unknown;
	}

	private final int value;

	private MDPPermission(int value) {
		this.value = value;
	}

	/**
	 * The integer value as written to /P.
	 */
	public int getValue() {
		return value;
	}
}
