package de.obvara.uidl.model;

import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;
import de.obvara.tools.reflect.ObjectTools;

/**
 * A model bound to a property path (such as <code>options.name</code>) of the scope object (see
 * {@link UIDLScope#resolveObject()}); to
 * perform it, the last segment names the method called on the object the rest of the path leads
 * to.
 */
public class UIDLBeanModel extends UIDLModel {

	/**
	 * Dot-separated path, taken from the text after the bean: prefix.
	 */
	private String expression;

	public UIDLBeanModel() {
		super();
	}

	public UIDLBeanModel(String expression) {
		super();
		this.expression = expression;
	}

	public String getExpression() {
		return expression;
	}

	@Override
	public Object getValue(UIDLScope scope) {
		try {
			Object current = scope.resolveObject();
			// Each segment is read from the previous object. A null on the way, including a null
			// scope object, gives null instead of failing.
			for (String segment : expression.split("\\.")) {
				if (current == null) {
					return null;
				}
				current = ObjectTools.get(current, segment);
			}
			return current;
		} catch (FieldException e) {
			// FieldException is checked, and getValue declares nothing, so it is wrapped
			// unchecked.
			throw new TunnelingException(e);
		}
	}

	@Override
	public void perform(UIDLScope scope, IArgs args) {
		try {
			// For example options.save calls save on the options property of the scope object.
			reflectPerform(scope, expression, args);
		} catch (MethodException e) {
			throw new TunnelingException(e);
		}
	}

	/**
	 * Call the method <code>methodExpression</code> names on the scope object.
	 * 
	 * @param scope
	 * @param methodExpression
	 *            a method name, optionally preceded by a property path
	 * @return the result of the method
	 * @throws MethodException
	 */
	protected Object reflectPerform(UIDLScope scope, String methodExpression)
			throws MethodException {
		return reflectPerform(scope, methodExpression, Args.create());
	}

	protected Object reflectPerform(UIDLScope scope, String methodExpression,
			IArgs args) throws MethodException {
		Object target = scope.resolveObject();
		String methodName = methodExpression;
		int index = methodExpression.lastIndexOf('.');
		// Without a dot, the method is called on the scope object itself.
		if (index >= 0) {
			methodName = methodExpression.substring(index + 1);
			try {
				for (String segment : methodExpression.substring(0, index)
						.split("\\.")) {
					target = ObjectTools.get(target, segment);
				}
			} catch (FieldException e) {
				// A failing path is reported as a failure to execute the method.
				throw new MethodExecutionException(methodName, e);
			}
		}
		return ObjectModelTools.invoke(target, methodName, args);
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public void setValue(UIDLScope scope, Object value) {
		try {
			// The whole expression is handed to ObjectTools.set in one piece.
			ObjectTools.set(scope.resolveObject(), expression, value);
		} catch (FieldException e) {
			throw new TunnelingException(e);
		}
	}

}
