package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The "system" namespace:
 * <ul>
 * <li>millis: the current time in milliseconds</li>
 * <li>time: the current time, "yyyy-MM-dd HH:mm:ss"</li>
 * <li>uniquetime: the current time as "yyyyMMddHHmmssSSS", unique in this
 * process</li>
 * <li>counter: the next value of the global counter</li>
 * <li>counters.name: the next value of the counter "name"</li>
 * <li>any other name: the system property of that name</li>
 * </ul>
 */
public class SystemResolver implements IStringEvaluator {

	private static long lastUniqueTime;

	private static synchronized long nextUniqueTime() {
		long now = System.currentTimeMillis();
		if (now <= lastUniqueTime) {
			now = lastUniqueTime + 1;
		}
		lastUniqueTime = now;
		return now;
	}

	public SystemResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		if ("millis".equals(expression)) { //$NON-NLS-1$
			return System.currentTimeMillis();
		}
		if ("time".equals(expression)) { //$NON-NLS-1$
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); //$NON-NLS-1$
		}
		if ("uniquetime".equals(expression)) { //$NON-NLS-1$
			return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date( //$NON-NLS-1$
					nextUniqueTime()));
		}
		if ("counter".equals(expression)) { //$NON-NLS-1$
			return CountersResolver.next(""); //$NON-NLS-1$
		}
		if (expression.startsWith("counters.")) { //$NON-NLS-1$
			return CountersResolver.next(expression.substring("counters.".length())); //$NON-NLS-1$
		}
		String value = System.getProperty(expression);
		if (value != null) {
			return value;
		}
		throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
