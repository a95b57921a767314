package de.obvara.tools.expression;

/**
 * An object that offers a string evaluator for its context.
 */
public interface IStringEvaluatorSupport {

	public IStringEvaluator getStringEvaluator();
}
