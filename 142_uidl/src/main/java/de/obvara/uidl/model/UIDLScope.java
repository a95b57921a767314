package de.obvara.uidl.model;

import de.obvara.tools.expression.IStringEvaluator;

/**
 * The context UIDL models are evaluated in: the object the bindings refer to, the evaluator for
 * constant texts and the enclosing scope.
 */
public class UIDLScope {

	private final IStringEvaluator evaluator;

	private final Object object;

	private final UIDLScope parentScope;

	/**
	 * @param parentScope
	 *            the enclosing scope or <code>null</code>
	 * @param object
	 *            the object bean models refer to
	 * @param evaluator
	 *            the evaluator for constant texts; <code>null</code> takes the one of the
	 *            enclosing scope
	 */
	public UIDLScope(UIDLScope parentScope, Object object,
			IStringEvaluator evaluator) {
		super();
		this.parentScope = parentScope;
		this.object = object;
		// Both evaluator and object may be null. Lookups then fall back to the parent scope.
		this.evaluator = evaluator;
	}

	/**
	 * @return the evaluator of this scope or, if none, of the nearest enclosing scope having one
	 */
	public IStringEvaluator getEvaluator() {
		// Walks the chain on every call. Null when no scope in the chain has an evaluator.
		if (evaluator == null && parentScope != null) {
			return parentScope.getEvaluator();
		}
		return evaluator;
	}

	public Object getObject() {
		return object;
	}

	/**
	 * @return the object of this scope or, if it has none, of the nearest enclosing scope having
	 *         one (a container without value keeps the object of its parent)
	 */
	public Object resolveObject() {
		// A null object always falls through to the parent. A nested scope can't hide the parent's
		// object with null.
		if (object == null && parentScope != null) {
			return parentScope.resolveObject();
		}
		return object;
	}

	public UIDLScope getParentScope() {
		return parentScope;
	}

}
