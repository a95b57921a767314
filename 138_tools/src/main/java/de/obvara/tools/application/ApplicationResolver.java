package de.obvara.tools.application;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

/**
 * The "app" namespace of expressions: the fields of the {@link ApplicationComponent} ("name",
 * "version", "family", ..., see {@link ApplicationComponentTools#getValue(ApplicationComponent, String)}).
 */
public class ApplicationResolver implements IStringEvaluator {

	public ApplicationResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		try {
			// Always reads the singleton at evaluation time; args are not used.
			return ApplicationComponentTools.getValue(ApplicationComponent.get(), expression);
		} catch (IllegalArgumentException e) {
			// Only unknown field names are turned into an EvaluationException.
			throw new EvaluationException("can't evaluate '" + expression + "'");
		}
	}

}
