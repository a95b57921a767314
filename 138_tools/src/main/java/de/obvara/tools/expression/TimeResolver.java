package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

/**
 * The "time" namespace: "millis" (milliseconds since the epoch), "now" (the
 * current instant, ISO 8601), "date" (the local date, ISO 8601) and "time"
 * (the local time, ISO 8601, seconds).
 */
public class TimeResolver implements IStringEvaluator {

	public TimeResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		if ("millis".equals(expression)) { //$NON-NLS-1$
			return System.currentTimeMillis();
		}
		if ("now".equals(expression)) { //$NON-NLS-1$
			return Instant.now().toString();
		}
		if ("date".equals(expression)) { //$NON-NLS-1$
			return LocalDate.now().toString();
		}
		if ("time".equals(expression)) { //$NON-NLS-1$
			return LocalTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
		}
		throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
