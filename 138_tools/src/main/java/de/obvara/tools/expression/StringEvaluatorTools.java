package de.obvara.tools.expression;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Helpers for evaluating values that may be expressions or templates.
 */
public class StringEvaluatorTools {

	/**
	 * Evaluate <code>value</code> if it is a string; any other value, and a
	 * string that can not be evaluated, is answered as it is.
	 */
	public static Object evaluate(IStringEvaluator evaluator, Object value) {
		return evaluate(evaluator, value, Args.create());
	}

	/**
	 * Evaluate <code>value</code> with <code>args</code> if it is a string;
	 * any other value, and a string that can not be evaluated, is answered as
	 * it is.
	 */
	public static Object evaluate(IStringEvaluator evaluator, Object value,
			IArgs args) {
		if (!(value instanceof String) || evaluator == null) {
			return value;
		}
		try {
			return evaluator.evaluate((String) value, args);
		} catch (EvaluationException e) {
			return value;
		}
	}

	/**
	 * Evaluate <code>value</code> to a string; a value that can not be
	 * evaluated is answered as it is.
	 */
	public static String evaluateString(IStringEvaluator evaluator, String value) {
		Object result = evaluate(evaluator, value);
		return result == null ? null : String.valueOf(result);
	}

	private StringEvaluatorTools() {
		super();
	}
}
