package de.obvara.tools.expression;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the global expression evaluators (resolvers) for trusted and
 * untrusted expressions.
 * <p>
 * Unless set by the application, the evaluator resolves the arguments of the
 * evaluation, the resolvers attached to the current thread and activity
 * context and the namespaces "time" and "counters"; trusted expressions also
 * see "system" and "environment".
 */
public class ExpressionEvaluator {

	private static final Map<Mode, IStringEvaluator> EVALUATORS = new EnumMap<>(
			Mode.class);

	protected static IStringEvaluator createDefault(Mode mode) {
		MapResolver namespaces = MapResolver.createStrict()
				.put("counters", new CountersResolver()) //$NON-NLS-1$
				.put("time", new TimeResolver()); //$NON-NLS-1$
		if (mode == Mode.TRUSTED) {
			namespaces.put("system", new SystemResolver()); //$NON-NLS-1$
			namespaces.put("environment", new EnvironmentResolver()); //$NON-NLS-1$
		}
		return ScopedResolver.create(new DynamicArgsResolver(),
				new ThreadContextAwareResolver(),
				new ActivityContextAwareResolver(), namespaces);
	}

	/**
	 * The evaluator for trusted expressions.
	 */
	public static IStringEvaluator get() {
		return get(Mode.TRUSTED);
	}

	/**
	 * The evaluator for <code>mode</code>.
	 */
	public static synchronized IStringEvaluator get(Mode mode) {
		return EVALUATORS.computeIfAbsent(mode,
				ExpressionEvaluator::createDefault);
	}

	/**
	 * Set the evaluator for <code>mode</code>.
	 */
	public static synchronized void set(Mode mode, IStringEvaluator evaluator) {
		EVALUATORS.put(mode, evaluator);
	}

	private ExpressionEvaluator() {
		super();
	}
}
