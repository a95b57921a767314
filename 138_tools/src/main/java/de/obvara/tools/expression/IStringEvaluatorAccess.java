package de.obvara.tools.expression;

/**
 * An object whose string evaluator can be set.
 */
public interface IStringEvaluatorAccess {

	public void setStringEvaluator(IStringEvaluator stringEvaluator);
}
