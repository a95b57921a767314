package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Named counters shared by the whole process: each evaluation of a name
 * answers the next value of its counter, starting at 1.
 */
public class CountersResolver implements IStringEvaluator {

	private static final Map<String, AtomicLong> COUNTERS = new HashMap<>();

	/**
	 * The next value of the counter <code>name</code>.
	 */
	static long next(String name) {
		AtomicLong counter;
		synchronized (COUNTERS) {
			// The lock guards only the map; the increment is atomic outside it. Counters are never
			// removed: the first "x" gives 1, the next 2.
			counter = COUNTERS.computeIfAbsent(name, k -> new AtomicLong());
		}
		return counter.incrementAndGet();
	}

	public CountersResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args) {
		return next(expression);
	}
}
