package de.obvara.tools.monitor;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

/**
 * A simple execution trace: each sample is logged with the time passed since
 * the previous sample of the same thread.
 */
public class Trace {

	/**
	 * The single shared instance, so every caller writes through the same per-thread timestamps.
	 */
	private static final Trace ACTIVE = new Trace();

	public static Trace get() {
		return ACTIVE;
	}

	/**
	 * The initial value is taken on the thread's first get(), so the first sample of a thread
	 * shows about 0 ms.
	 */
	private final ThreadLocal<long[]> last = ThreadLocal
			.withInitial(() -> new long[] { System.nanoTime() });

	private final ILogger logger = LogTools.getLogger(Trace.class);

	protected Trace() {
		super();
	}

	/**
	 * Log <code>message</code> at <code>level</code> with the time since the
	 * previous sample of this thread.
	 */
	public void sample(Level level, String message) {
		long now = System.nanoTime();
		long[] previous = last.get();
		// Integer division truncates, e.g. 1,999,999 ns gives 1 ms.
		long millis = (now - previous[0]) / 1000000;
		// Updated even when the level is not loggable, so the next sample measures from this one.
		previous[0] = now;
		if (logger.isLoggable(level)) {
			logger.log(level, "[{}] +{} ms {}", Thread.currentThread() //$NON-NLS-1$
					.getName(), millis, message);
		}
	}

	/**
	 * Like {@link #sample(Level, String)}, for callers using the SLF4J level.
	 */
	public void sample(org.slf4j.event.Level level, String message) {
		// The first matching level wins; an SLF4J level with no match logs nothing.
		for (Level candidate : Level.values()) {
			if (candidate.toSlf4j() == level) {
				sample(candidate, message);
				return;
			}
		}
	}
}
