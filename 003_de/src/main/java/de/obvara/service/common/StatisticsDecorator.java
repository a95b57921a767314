/*
 * Wraps a service so that each call updates shared counters and timings, and writes a summary to
 * the log when the decorator is destroyed. initDecorator creates the TimeMonitor and the
 * Statistics object, which stay null until it runs. The wrapping StatisticsService records the
 * first call time and attaches the monitor before a call. It counts retries and errors, then adds
 * the call's duration and detaches the monitor in invokeFinally. destroyDecorator stamps the stop
 * time, resets the monitor and prints every value through logStatistics.
 */
package de.obvara.service.common;

import de.obvara.service.api.IDecoratorConfig;
import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.api.ServiceRetryException;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.TimeMonitor;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.yalf.api.Level;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * A {@link IService} decorator providing statistics about the decorated service.
 * 
 */
public class StatisticsDecorator extends CommonDecorator {

	/**
	 * Inner class, so every wrapped service created by createService updates the enclosing
	 * decorator's statistics and monitor fields.
	 */
	protected class StatisticsService extends DecoratedService {
		public StatisticsService(IService service) {
			super(service);
		}

		@Override
		protected IServiceResponse invokeAfter(IServiceRequest request,
				IServiceResponse response) {
			Trace
					.get()
					.sample(
							Level.INFO,
							getLogPrefix() + " invoke '" + request.getName()
									+ "' after"); //$NON-NLS-1$ //$NON-NLS-2$
			return response;
		}

		@Override
		protected void invokeBefore(IServiceRequest request,
				IServiceResponse response) throws ServiceBreakException,
				ServiceException {
			super.invokeBefore(request, response);

			// Zero means no call has been seen yet, so the creation time of the first request to
			// reach this point is kept and later calls leave it unchanged.
			if (statistics.getFirstCallTime() == 0L) {
				statistics.setFirstCallTime(request.getCreated());
			}
			// Paired with the detach in invokeFinally, which runs for the same request after
			// success, error or retry handling.
			monitor.attach();
			Trace
					.get()
					.sample(
							Level.INFO,
							getLogPrefix() + " invoke '" + request.getName()
									+ "' before"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		protected void invokeError(IServiceRequest request,
				IServiceResponse response, Throwable t)
				throws ServiceException {
			// The lock is the StatisticsService instance, so concurrent calls through this wrapper
			// cannot lose an increment of the read-then-set update.
			synchronized (this) {
				statistics.setTotalErrors(statistics.getTotalErrors() + 1);
			}
			super.invokeError(request, response, t);
		}

		@Override
		protected void invokeFinally(IServiceRequest request) {
			super.invokeFinally(request);
			long now = System.currentTimeMillis();
			// Measured from the request's creation, not from invokeBefore, so time spent before
			// this wrapper is included. For example, created at 1000 and finished at 1250 adds 250
			// ms. The long difference is narrowed to int.
			int duration = (int) (now - request.getCreated());
			synchronized (this) {
				statistics.setTotalProcessingTime(statistics
						.getTotalProcessingTime()
						+ duration);
				// Holds the finish time of the most recently completed call, whatever its outcome.
				statistics.setLastResponseTime(now);
				statistics.setTotalCalls(statistics.getTotalCalls() + 1);
			}
			monitor.detach();
		}

		@Override
		protected void invokeRetry(IServiceRequest request,
				IServiceResponse response, ServiceRetryException t)
				throws ServiceException {
			synchronized (this) {
				statistics.setTotalRetries(statistics.getTotalRetries() + 1);
			}
			super.invokeRetry(request, response, t);
		}

	}

	private TimeMonitor monitor;

	private Statistics statistics;

	@Override
	protected IService createService(IService service) {
		return new StatisticsService(service);
	}

	@Override
	public void destroyDecorator() throws ServiceException {
		// Must be set before logStatistics, which computes up time as stop time minus start time.
		statistics.setStopTime(System.currentTimeMillis());
		if (this.monitor != null) {
			monitor.reset();
		}
		logStatistics();
		super.destroyDecorator();
	}

	protected String getDefaultName() {
		// Without a config the name falls back to a fixed label, so the log prefix and monitor
		// name still build.
		if (getDecoratorConfig() == null) {
			return "unknown";
		}
		return getDecoratorConfig().getServiceContainer().getId();
	}

	protected String getLogPrefix() {
		return "service '" + getDefaultName() //$NON-NLS-1$
				+ "' statistics"; //$NON-NLS-1$
	}

	protected IMonitor getMonitor() {
		return monitor;
	}

	public Statistics getStatistics() {
		return statistics;
	}

	@Override
	public void initDecorator(IDecoratorConfig uipDecoratorConfig)
			throws ServiceException {
		super.initDecorator(uipDecoratorConfig);
		// The monitor is named after the service container id, matching the log prefix.
		String monitorName = getDefaultName();
		monitor = new TimeMonitor(monitorName);
		monitor.setLevel(Level.INFO);
		statistics = new Statistics();
		statistics.setStartTime(System.currentTimeMillis());
	}

	protected void logStatistics() {
		// With no calls, first call time and last response time are still 0, so they print as the
		// epoch start in the local time zone.
		final DateFormat sdf = new SimpleDateFormat(
				"dd.MM.yyyy-HH:mm:ss:SSS"); //$NON-NLS-1$
		getMonitor().getLogger().info(
				getLogPrefix() + " start time " //$NON-NLS-1$
						+ sdf.format(statistics.getStartTime()));
		getMonitor().getLogger().info(
				getLogPrefix() + " stop time " //$NON-NLS-1$
						+ sdf.format(statistics.getStopTime()));
		getMonitor().getLogger().info(
				getLogPrefix() + " up time (millis) " //$NON-NLS-1$
						+ (statistics.getStopTime() - statistics
								.getStartTime()));
		getMonitor().getLogger().info(
				getLogPrefix() + " first call time " //$NON-NLS-1$
						+ sdf.format(statistics.getFirstCallTime()));
		getMonitor().getLogger().info(
				getLogPrefix() + " last response time " //$NON-NLS-1$
						+ sdf.format(statistics.getLastResponseTime()));
		getMonitor().getLogger().info(
				getLogPrefix() + " working time (millis) " //$NON-NLS-1$
						+ statistics.getWorkingTime());
		getMonitor().getLogger().info(
				getLogPrefix() + " total calls " //$NON-NLS-1$
						+ statistics.getTotalCalls());
		getMonitor().getLogger().info(
				getLogPrefix() + " total retries " //$NON-NLS-1$
						+ statistics.getTotalRetries());
		getMonitor().getLogger().info(
				getLogPrefix() + " total errors " //$NON-NLS-1$
						+ statistics.getTotalErrors());
		getMonitor().getLogger().info(
				getLogPrefix() + " total processing time (millis) " //$NON-NLS-1$
						+ statistics.getTotalProcessingTime());
		if (statistics.getTotalCalls() == 0
				|| statistics.getTotalProcessingTime() == 0) {
			// averages and rates need calls and processing time
			return;
		}
		getMonitor().getLogger().info(
				getLogPrefix() + " avg. time per call (millis) " //$NON-NLS-1$
						+ statistics.getAvgTimePerCall());
		double rsec = statistics.getAvgCallsPerSecond();
		getMonitor().getLogger().info(
				getLogPrefix() + " calls per second " + rsec); //$NON-NLS-1$
		// Scales the per-second rate by 3600 seconds. For example, 0.5 calls per second logs
		// 1800.0 calls per hour.
		getMonitor().getLogger().info(
				getLogPrefix() + " calls per hour " //$NON-NLS-1$
						+ 60 * 60 * rsec);
	}
}
