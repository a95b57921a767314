package de.obvara.spring.properties;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;

/**
 * The evaluator resolves properties from an Environment.
 * <p>
 * The expression is used as the property name. In the resolved property value
 * each "?{" is replaced by a "${".
 */
public class PropertySourceResolver implements IStringEvaluator {

	@Autowired
	private Environment environment;

	public PropertySourceResolver() {
		super();
	}

	public PropertySourceResolver(Environment environment) {
		super();
		this.environment = environment;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		// Any failure, including a missing property, becomes an EvaluationException naming the
		// expression; the cause is not kept.
		try {
			String resolved = environment.getRequiredProperty(expression);
			// "?{" lets a stored value carry "${" syntax for later evaluation, e.g. "?{x}" becomes
			// "${x}".
			return resolved.replace("?{", "${");
		} catch (Exception e) {
			throw failed(expression);
		}
	}

	protected EvaluationException failed(String expression) throws EvaluationException {
		// Throws itself, so the throw at the call site is never reached with a value.
		throw new EvaluationException("can't evaluate '" + expression + "'");
	}

}
