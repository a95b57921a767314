package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Evaluates a string: an expression (for resolvers) or a template with
 * embedded expressions (for template evaluators).
 */
public interface IStringEvaluator {

	/**
	 * Evaluate <code>expression</code>.
	 * 
	 * @param expression
	 *            the expression
	 * @param args
	 *            the arguments of the evaluation, may be used by the
	 *            expression
	 * @return the value
	 * @throws EvaluationException
	 *             if the expression can not be evaluated
	 */
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException;
}
