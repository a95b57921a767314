package de.obvara.tools.expression;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the global template evaluators for trusted and untrusted templates.
 * Unless set by the application, a template evaluator is a lenient
 * {@link TaggedStringEvaluator} over the {@link ExpressionEvaluator} of the
 * same mode.
 */
public class TemplateEvaluator {

	private static final Map<Mode, IStringEvaluator> EVALUATORS = new EnumMap<>(
			Mode.class);

	/**
	 * Expand <code>template</code> in <code>mode</code>.
	 * 
	 * @return the expanded template, the template itself if it can not be
	 *         expanded
	 */
	public static String evaluateString(Mode mode, String template) {
		return evaluateString(mode, template, Args.create());
	}

	/**
	 * Expand <code>template</code> with <code>args</code> in
	 * <code>mode</code>.
	 * 
	 * @return the expanded template, the template itself if it can not be
	 *         expanded
	 */
	public static String evaluateString(Mode mode, String template, IArgs args) {
		if (template == null) {
			return null;
		}
		try {
			Object result = get(mode).evaluate(template, args);
			return result == null ? null : String.valueOf(result);
		} catch (EvaluationException e) {
			return template;
		}
	}

	/**
	 * The template evaluator for trusted templates.
	 */
	public static IStringEvaluator get() {
		return get(Mode.TRUSTED);
	}

	/**
	 * The template evaluator for <code>mode</code>.
	 */
	public static IStringEvaluator get(Mode mode) {
		synchronized (EVALUATORS) {
			IStringEvaluator result = EVALUATORS.get(mode);
			if (result != null) {
				return result;
			}
		}
		return TaggedStringEvaluator.decorateLenient(ExpressionEvaluator
				.get(mode));
	}

	/**
	 * Set the template evaluator for <code>mode</code>.
	 */
	public static void set(Mode mode, IStringEvaluator evaluator) {
		synchronized (EVALUATORS) {
			EVALUATORS.put(mode, evaluator);
		}
	}

	private TemplateEvaluator() {
		super();
	}
}
