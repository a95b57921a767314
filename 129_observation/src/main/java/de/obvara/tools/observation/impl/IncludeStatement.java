package de.obvara.tools.observation.impl;

/**
 * The {@link ObservationView} will take over only the properties that match.
 * Thus non-matching properties are dropped by this statement. The properties
 * can still be modified in following statements!
 * 
 */
public class IncludeStatement extends PatternBasedStatement {

	public IncludeStatement() {
		super();
	}

	public IncludeStatement(String pattern) {
		super(pattern);
	}

	@Override
	protected boolean negate() {
		// Without negation, only the matching names are kept.
		return false;
	}

}
