/*
 * Evaluates a Spring Expression Language string as a yes/no test against one named object, for
 * query subclasses that filter things. The object is placed in a one-entry map under a binding
 * name, and the shared evaluation context resolves map keys and bean properties read-only and
 * allows instance method calls.
 */
package de.obvara.security.device.common;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.PropertyAccessor;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.DataBindingPropertyAccessor;
import org.springframework.expression.spel.support.SimpleEvaluationContext;

public abstract class AbstractQuery {

	private static final Logger Log = LoggerFactory.getLogger(AbstractQuery.class);

	/**
	 * Shared by all instances; SimpleEvaluationContext limits SpEL to these accessors and leaves
	 * out type references, constructors and bean references.
	 */
	private static SimpleEvaluationContext context = SimpleEvaluationContext.forPropertyAccessors(
			new PropertyAccessor[] { new MapAccessor(),
			// Note that DataBindingPropertyAccessor is only a partial set
			// that avoids direct access to Objects and Classes
			DataBindingPropertyAccessor.forReadOnlyAccess() })
			.withInstanceMethods()
			.build();

	private final String expr;

	protected AbstractQuery(String expr) {
		// A null expression is rejected here; its syntax is checked only when queryObject runs.
		if (expr == null) {
			throw new IllegalArgumentException("expression cannot be null");
		}
		this.expr = expr;
	}

	protected boolean queryObject(String bindingName, Object wrapper) {
		// Example: with bindingName "device" and expression "device.name == 'A'", MapAccessor
		// resolves "device" to wrapper and the data binding accessor reads its name.
		Map<String, Object> root = new HashMap<String, Object>();
		root.put(bindingName, wrapper);
		try {
			// The expression is parsed again on every call.
			ExpressionParser parser = new SpelExpressionParser();
			Expression exp = parser.parseExpression(expr);
			Boolean result = exp.getValue(context, root, Boolean.class);
			// A null result counts as a rejection.
			boolean bool = Boolean.TRUE.equals(result);
			if (bool) {
				Log.trace("[" + wrapper + "] accepted for " + this);
			} else {
				Log.trace("[" + wrapper + "] rejected for " + this);
			}
			return bool;
		} catch (Exception e) {
			Log.trace("[" + wrapper + "] evaluation failed for " + this, e);
			return false;
		}
	}

	@Override
	public String toString() {
		return expr;
	}

}
