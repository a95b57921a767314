/*
 * Runs the abstract monitor check on one daemon thread, repeating every delay seconds after each
 * run finishes. A delay of zero or less disables scheduling entirely; the default is 290 seconds.
 */
package de.obvara.security.device.health;

import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ConcurrentHealthMonitor<T extends IHealthMonitorTarget> extends CommonHealthMonitor<T> {

	private ScheduledExecutorService executor;

	private int delay;

	public ConcurrentHealthMonitor() {
		setDelay(getDefaultDelay());
	}

	@Override
	protected void basicStart() {
		if (isEnabled()) {
			basicStartEnabled();
		}
	}

	protected void basicStartEnabled() {
		executor = new ScheduledThreadPoolExecutor(1,
				ThreadTools.newThreadFactoryDaemon("health monitor " + getTarget()));
		// The first check runs one full delay after start, so with the default delay of 290 there
		// is no check for the first 290 seconds.
		executor.scheduleWithFixedDelay(this::monitor, getDelay(), getDelay(), TimeUnit.SECONDS);
	}

	@Override
	protected void basicStop() {
		if (executor != null) {
			// shutdownNow cancels later runs and interrupts a check in progress; the field is
			// nulled so a repeated stop does nothing.
			executor.shutdownNow();
			executor = null;
		}
	}

	protected int getDefaultDelay() {
		// in seconds
		return 290;
	}

	public int getDelay() {
		return delay;
	}

	protected boolean isEnabled() {
		return getDelay() > 0;
	}

	protected abstract void monitor();

	@Override
	public void setArgs(IArgs args) {
		super.setArgs(args);
		// When the argument is absent, the delay falls back to the default rather than keeping a
		// value set earlier.
		setDelay(ArgTools.getInt(args, "delay", getDefaultDelay()));
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

}
