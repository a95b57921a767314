package de.obvara.tools.tag;

/**
 * The visibility tag ("de.obvara.visible"): the level of expertise from which on an object is
 * offered to the user, "basic" (the default for untagged objects), "advanced" or "expert".
 */
public class TagVisible {

	/**
	 * An object (a user, an environment) that has a visibility level.
	 */
	public interface IVisibilitySupport {

		/**
		 * The visibility level, e.g. "basic".
		 */
		public String getVisibility();
	}

	public static final String KEY = "de.obvara.visible"; //$NON-NLS-1$

	public static final String VISIBLE_ADVANCED = "advanced"; //$NON-NLS-1$

	public static final String VISIBLE_BASIC = "basic"; //$NON-NLS-1$

	public static final String VISIBLE_EXPERT = "expert"; //$NON-NLS-1$

	/**
	 * The order defines the rank: basic 0, advanced 1, expert 2. A new level must be inserted at
	 * its place.
	 */
	private static final String[] LEVELS = { VISIBLE_BASIC, VISIBLE_ADVANCED, VISIBLE_EXPERT };

	/**
	 * The visibility level of <code>object</code>, "basic" if it has no visibility tag.
	 */
	public static String getVisibility(Object object) {
		return TagTools.getTagValue(object, KEY, VISIBLE_BASIC);
	}

	/**
	 * True if <code>object</code> is offered at <code>level</code>: its own level is not above
	 * <code>level</code>. An unknown level counts as "basic".
	 */
	public static boolean isVisibleAt(Object object, String level) {
		// E.g. an "advanced" object is visible at "expert" (1 <= 2) but not at "basic" (1 > 0).
		return rank(getVisibility(object)) <= rank(level);
	}

	/**
	 * True if the visibility level of <code>object</code> is <code>level</code>.
	 */
	public static boolean isVisibleEqual(Object object, String level) {
		return rank(getVisibility(object)) == rank(level);
	}

	private static int rank(String level) {
		for (int i = 0; i < LEVELS.length; i++) {
			// Case is ignored. A null or unknown level ranks 0, so it behaves like "basic" on
			// either side of the comparison.
			if (LEVELS[i].equalsIgnoreCase(level)) {
				return i;
			}
		}
		return 0;
	}

	private TagVisible() {
	}
}
