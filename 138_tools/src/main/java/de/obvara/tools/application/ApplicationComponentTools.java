package de.obvara.tools.application;

/**
 * Access to the fields of an {@link ApplicationComponent} by name.
 */
public final class ApplicationComponentTools {

	/**
	 * The value of <code>field</code> ("label", "name", "family", "class", "timestamp", "build",
	 * "version", "major", "minor", "micro") of <code>app</code>.
	 * 
	 * @throws IllegalArgumentException
	 *             for an unknown field
	 */
	public static Object getValue(ApplicationComponent app, String field) {
		// Names are case sensitive. A null field throws NullPointerException from the switch, not
		// IllegalArgumentException.
		switch (field) {
		case "label":
			return app.getLabel();
		case "name":
			return app.getName();
		case "family":
			return app.getApplicationFamily();
		case "class":
			return app.getApplicationClass();
		case "timestamp":
			return app.getTimestamp();
		case "build":
			return app.getBuild();
		case "version":
			return app.getVersion();
		case "major":
			return app.getMajor();
		case "minor":
			return app.getMinor();
		case "micro":
			return app.getMicro();
		default:
			// ApplicationResolver relies on this exception type to report an unknown name.
			throw new IllegalArgumentException("unknown field '" + field + "'");
		}
	}

	private ApplicationComponentTools() {
	}

}
