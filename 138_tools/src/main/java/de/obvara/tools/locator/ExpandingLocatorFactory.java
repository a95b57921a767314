package de.obvara.tools.locator;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.Args;

import java.io.IOException;

/**
 * An {@link ILocatorFactory} that expands the templates in a location with an
 * {@link IStringEvaluator} before it creates the locator with another
 * factory.
 */
public class ExpandingLocatorFactory implements ILocatorFactory {

	private final ILocatorFactory factory;

	private final IStringEvaluator evaluator;

	public ExpandingLocatorFactory(ILocatorFactory factory,
			IStringEvaluator evaluator) {
		super();
		this.factory = factory;
		this.evaluator = evaluator;
	}

	@Override
	public ILocator createLocator(String location) throws IOException {
		if (location == null) {
			return null;
		}
		String expanded = location;
		// Without an evaluator, the location is passed on unchanged.
		if (evaluator != null) {
			try {
				// Empty arguments: templates can only resolve from the evaluator's own context.
				Object value = evaluator.evaluate(location, Args.create());
				// A null result is passed on to the factory as a null location.
				expanded = value == null ? null : String.valueOf(value);
			} catch (EvaluationException e) {
				// Evaluation errors are reported as an IOException that keeps the cause.
				throw new IOException("can not expand '" + location + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return factory.createLocator(expanded);
	}

	public IStringEvaluator getEvaluator() {
		return evaluator;
	}

	public ILocatorFactory getFactory() {
		return factory;
	}
}
