/*
 * Predicate rejecting events whose evaluated expression matches the pattern and passing all
 * others.
 */
package de.obvara.tools.observation.impl;

public class RejectPredicate extends PatternBasedPredicate {

	public RejectPredicate() {
		super();
	}

	public RejectPredicate(String name, String pattern) {
		super(name, pattern);
	}

	@Override
	protected boolean resultValue() {
		return false;
	}

}
