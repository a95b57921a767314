package de.obvara.uidl.model;

import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.expression.IStringEvaluator;

/**
 * A model holding a constant value; a string value is passed through the evaluator of the scope
 * (for example to resolve message tags).
 */
public class UIDLConstantModel extends UIDLModel {

	private Object value;

	public UIDLConstantModel() {
		super();
	}

	public UIDLConstantModel(Object value) {
		super();
		this.value = value;
	}

	public Object getConstant() {
		return value;
	}

	@Override
	public Object getValue(UIDLScope scope) {
		// A null scope is allowed. The value is then returned as is.
		IStringEvaluator evaluator = scope == null ? null : scope.getEvaluator();
		// Only strings are evaluated, with no arguments. Other values are returned unchanged.
		if (value instanceof String && evaluator != null) {
			try {
				return evaluator.evaluate((String) value, Args.create());
			} catch (Exception e) {
				throw new TunnelingException(e);
			}
		}
		return value;
	}

	/**
	 * A constant has no action.
	 */
	@Override
	public void perform(UIDLScope scope, IArgs args) {
		throw new UnsupportedOperationException("constant model can't be performed");
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public void setValue(UIDLScope scope, Object value) {
		setValue(value);
	}

}
