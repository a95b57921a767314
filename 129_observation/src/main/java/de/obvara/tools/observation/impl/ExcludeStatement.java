package de.obvara.tools.observation.impl;

/**
 * The {@link ObservationView} will take over only the properties that do *not*
 * match. Thus matching properties are dropped by this statement. The
 * properties can still be modified in following statements!
 * 
 * @see ObservationView
 */
public class ExcludeStatement extends PatternBasedStatement {

	public ExcludeStatement() {
		super();
	}

	public ExcludeStatement(String pattern) {
		super(pattern);
	}

	@Override
	protected boolean negate() {
		// Negating the match keeps only the names that do not match.
		return true;
	}

}
