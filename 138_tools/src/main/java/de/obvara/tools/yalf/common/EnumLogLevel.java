package de.obvara.tools.yalf.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.yalf.api.Level;

/**
 * The log levels as an enumeration (for settings and viewers); {@link #UNDEFINED} stands for "no
 * level of its own".
 */
public class EnumLogLevel extends EnumItem {

	public static final EnumMeta<EnumLogLevel> META = getMeta(EnumLogLevel.class);

	/**
	 * Its level is null, so callers of getLevel must handle null.
	 */
	public static final EnumLogLevel UNDEFINED = new EnumLogLevel("undefined", null); //$NON-NLS-1$

	public static final EnumLogLevel TRACE = new EnumLogLevel("trace", Level.TRACE); //$NON-NLS-1$

	public static final EnumLogLevel DEBUG = new EnumLogLevel("debug", Level.DEBUG); //$NON-NLS-1$

	public static final EnumLogLevel INFO = new EnumLogLevel("info", Level.INFO); //$NON-NLS-1$

	public static final EnumLogLevel WARN = new EnumLogLevel("warn", Level.WARN); //$NON-NLS-1$

	public static final EnumLogLevel SEVERE = new EnumLogLevel("severe", Level.SEVERE); //$NON-NLS-1$

	static {
		// Runs after all items above are created, so the default is set once they all exist.
		UNDEFINED.setDefault();
	}

	/**
	 * The item for <code>level</code> ({@link #UNDEFINED} for null).
	 */
	public static EnumLogLevel fromLevel(final Level level) {
		if (level == null) {
			return UNDEFINED;
		}
		// UNDEFINED has a null level and never matches a non-null level; it comes back only
		// through the fallbacks.
		for (EnumLogLevel item : META.getItems()) {
			if (item.getLevel() == level) {
				return item;
			}
		}
		return UNDEFINED;
	}

	private final Level level;

	protected EnumLogLevel(final String id, final Level level) {
		super(id);
		this.level = level;
	}

	/**
	 * The level of the facade, or null for {@link #UNDEFINED}.
	 */
	public Level getLevel() {
		return level;
	}
}
