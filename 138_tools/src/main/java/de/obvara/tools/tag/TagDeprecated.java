package de.obvara.tools.tag;

/**
 * The deprecation tag ("de.obvara.deprecated"="true"): the object is kept for old
 * configurations but no longer offered for new ones.
 */
public class TagDeprecated {

	public static final String KEY = "de.obvara.deprecated"; //$NON-NLS-1$

	/**
	 * True if <code>object</code> is tagged deprecated.
	 */
	public static boolean isDeprecated(Object object) {
		// Only the value "true", in any case, counts; a missing tag or any other value means not
		// deprecated.
		return Boolean.parseBoolean(TagTools.getTagValue(object, KEY, "false")); //$NON-NLS-1$
	}

	private TagDeprecated() {
	}
}
