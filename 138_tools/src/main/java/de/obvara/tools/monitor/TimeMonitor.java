package de.obvara.tools.monitor;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * An {@link IMonitor} that measures elapsed time. Each measurement is logged
 * (at the monitor's level, DEBUG by default); {@link #reset()} logs the count,
 * total, minimum and maximum.
 */
public class TimeMonitor implements IMonitor {

	private long count;

	private Level level = Level.DEBUG;

	private final ILogger logger;

	private long max;

	/**
	 * Starting at Long.MAX_VALUE makes the first measurement the minimum.
	 */
	private long min = Long.MAX_VALUE;

	private final String name;

	/**
	 * A stack per thread lets attach calls nest; each detach ends the newest open measurement on
	 * the same thread.
	 */
	private final ThreadLocal<Deque<Long>> starts = ThreadLocal
			.withInitial(ArrayDeque::new);

	private long total;

	public TimeMonitor(String name) {
		super();
		this.name = name;
		this.logger = LogTools.getLogger("de.obvara.tools.monitor." + name); //$NON-NLS-1$
	}

	@Override
	public void attach() {
		starts.get().push(System.nanoTime());
	}

	@Override
	public void detach() {
		Deque<Long> stack = starts.get();
		// A detach without a matching attach on this thread is ignored.
		if (stack.isEmpty()) {
			return;
		}
		// Nanoseconds are truncated to whole milliseconds: 2,999,999 ns counts as 2 ms.
		long millis = (System.nanoTime() - stack.pop()) / 1000000;
		synchronized (this) {
			count++;
			total += millis;
			min = Math.min(min, millis);
			max = Math.max(max, millis);
		}
		if (logger.isLoggable(level)) {
			logger.log(level, "{} took {} ms", name, millis); //$NON-NLS-1$
		}
	}

	@Override
	public ILogger getLogger() {
		return logger;
	}

	@Override
	public void reset() {
		long pCount;
		long pTotal;
		long pMin;
		long pMax;
		// Reading and clearing under one lock loses no measurement in between; logging happens
		// outside the lock.
		synchronized (this) {
			pCount = count;
			pTotal = total;
			// With no measurements min is still Long.MAX_VALUE, so 0 is reported instead.
			pMin = count == 0 ? 0 : min;
			pMax = max;
			count = 0;
			total = 0;
			min = Long.MAX_VALUE;
			max = 0;
		}
		if (logger.isLoggable(level)) {
			logger.log(level,
					"{} count {}, total {} ms, min {} ms, max {} ms", //$NON-NLS-1$
					name, pCount, pTotal, pMin, pMax);
		}
	}

	public void setLevel(Level level) {
		this.level = level;
	}
}
