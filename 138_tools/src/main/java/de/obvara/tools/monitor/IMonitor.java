package de.obvara.tools.monitor;

import de.obvara.tools.yalf.api.ILogger;

/**
 * Measures the work between {@link #attach()} and {@link #detach()} on the
 * current thread and keeps statistics about it.
 */
public interface IMonitor {

	/**
	 * Start a measurement on the current thread.
	 */
	public void attach();

	/**
	 * End the current measurement of this thread and record it.
	 */
	public void detach();

	/**
	 * The logger the monitor reports to.
	 * 
	 * @return the logger
	 */
	public ILogger getLogger();

	/**
	 * Report the statistics collected so far and start over.
	 */
	public void reset();
}
