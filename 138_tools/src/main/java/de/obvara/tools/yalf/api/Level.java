package de.obvara.tools.yalf.api;

/**
 * The severity levels of the logging facade, from finest to most severe.
 */
public enum Level {
	/**
	 * The declaration order is the severity order; ordinal() and compareTo depend on it.
	 */
	TRACE(org.slf4j.event.Level.TRACE),
	DEBUG(org.slf4j.event.Level.DEBUG),
	INFO(org.slf4j.event.Level.INFO),
	WARN(org.slf4j.event.Level.WARN),
	/**
	 * Handed to SLF4J as ERROR, the most severe level SLF4J has.
	 */
	SEVERE(org.slf4j.event.Level.ERROR);

	private final org.slf4j.event.Level slf4jLevel;

	private Level(final org.slf4j.event.Level slf4jLevel) {
		this.slf4jLevel = slf4jLevel;
	}

	/**
	 * The SLF4J level this level is handed on with.
	 */
	public org.slf4j.event.Level toSlf4j() {
		return slf4jLevel;
	}
}
