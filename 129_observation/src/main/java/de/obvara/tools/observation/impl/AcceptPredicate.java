/*
 * Predicate passing events whose evaluated expression matches the pattern, rejecting all others.
 */
package de.obvara.tools.observation.impl;

public class AcceptPredicate extends PatternBasedPredicate {

	public AcceptPredicate() {
		super();
	}

	public AcceptPredicate(String name, String pattern) {
		super(name, pattern);
	}

	@Override
	protected boolean resultValue() {
		return true;
	}

}
