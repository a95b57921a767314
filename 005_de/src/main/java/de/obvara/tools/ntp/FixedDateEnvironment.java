/*
 * Supplies the local clock plus a cached offset measured against a reference time provider, which
 * defaults to StandardDateEnvironment. start() measures the offset once, waiting at most two
 * seconds, and then re-measures it every delay milliseconds on a single daemon thread. now() never
 * calls the reference; it only adds the cached offset. Start and stop pass through a
 * CommonStartStop handler to basicStart and basicStop, which also start and stop the reference
 * when it implements IStartStop. configure and serialize handle the reference element and the
 * "delay" and "maxTimeFix" attributes.
 */
package de.obvara.tools.ntp;

import de.obvara.tools.component.CommonStartStop;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.date.IDateEnvironment;
import de.obvara.tools.date.StandardDateEnvironment;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class FixedDateEnvironment extends CommonDateEnvironment
		implements
			IElementConfigurable,
			IElementSerializable,
			IStartStop {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * One daemon thread runs both the first measurement and the periodic ones, so measurements
	 * never overlap and the thread does not keep the JVM alive.
	 */
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1, new ThreadFactory() {
		@Override
		public Thread newThread(final Runnable r) {
			Thread thread = new Thread(r, "TimeServer update thread");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Milliseconds; the default of 60000 re-measures once a minute. It is read when start() runs,
	 * so later changes do not affect a running schedule.
	 */
	private long delay = 60 * 1000;

	private long maxTimeFix = 0;

	/**
	 * Written by the update thread and read by now() on any thread, hence volatile. Example:
	 * reference 10:00:05.000 and local 10:00:04.200 give +800.
	 */
	private volatile long timeFix = 0;

	private final Runnable timeFixCommand = new Runnable() {
		@Override
		public void run() {
			onTimeFix();
		}
	};

	private IDateEnvironment referenceTimeProvider;

	private final IStartStop livecycleHandler = new CommonStartStop() {

		protected void basicStart() {
			FixedDateEnvironment.this.basicStart();
		}

		protected void basicStop() {
			FixedDateEnvironment.this.basicStop();
		}

		public boolean stopRequested(Set exceptionStack) {
			return FixedDateEnvironment.this.basicStopRequested(exceptionStack);
		};

	};

	protected void basicStart() {
		if (getReferenceTimeProvider() instanceof IStartStop) {
			((IStartStop) getReferenceTimeProvider()).start();
		}
		try {
			// A failure or a timeout is only logged, and start goes on with the previous offset (0
			// on the first start). A measurement that times out can still finish later on the
			// executor thread.
			executor.submit(timeFixCommand).get(2000, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			Log.warn("{} start failed ({})", this, ExceptionTools.getMessage(e));
		}
		// Runtime exceptions are caught inside the task because scheduleWithFixedDelay drops all
		// further runs after a run throws. The first periodic run waits one full delay, since the
		// first measurement was already taken above.
		executor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {
					timeFixCommand.run();
				} catch (RuntimeException e) {
					Log.warn("{} refresh failed ({})", FixedDateEnvironment.this, ExceptionTools.getMessage(e));
				}
			}
		}, getDelay(), getDelay(), TimeUnit.MILLISECONDS);
	}

	protected void basicStop() {
		// shutdownNow interrupts the update thread and drops pending measurements before the
		// reference provider is stopped.
		executor.shutdownNow();
		if (getReferenceTimeProvider() instanceof IStartStop) {
			((IStartStop) getReferenceTimeProvider()).stop();
		}
	}

	protected boolean basicStopRequested(Set exceptionStack) {
		if (getReferenceTimeProvider() instanceof IStartStop) {
			return ((IStartStop) getReferenceTimeProvider()).stopRequested(exceptionStack);
		}
		// With a reference that has no lifecycle, stopping is always allowed.
		return true;
	}

	protected void check() {
		if (getMaxTimeFix() > 0 && Math.abs(timeFix) > getMaxTimeFix()) {
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		IElement refElement = element.element("referenceTimeProvider");
		try {
			// A failure to create the reference is rethrown as ConfigurationException. Missing
			// "delay" or "maxTimeFix" attributes keep the current values.
			setReferenceTimeProvider((IDateEnvironment) ElementTools.createObject(refElement,
					IDateEnvironment.class, this, Args.create()));
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
		setDelay(ElementTools.getLong(element, "delay", getDelay()));
		setMaxTimeFix(ElementTools.getLong(element, "maxTimeFix", getMaxTimeFix()));
	}

	public long getDelay() {
		return delay;
	}

	public long getMaxTimeFix() {
		return maxTimeFix;
	}

	public IDateEnvironment getReferenceTimeProvider() {
		// Creates the default lazily, so a reference provider set before start is the one that
		// gets used.
		if (referenceTimeProvider == null) {
			referenceTimeProvider = new StandardDateEnvironment();
		}
		return referenceTimeProvider;
	}

	protected long getTime() {
		// Example: local 1000000 and an offset of -250 give 999750.
		return System.currentTimeMillis() + timeFix;
	}

	protected long getTimeFix() {
		return timeFix;
	}

	public boolean isStarted() {
		return livecycleHandler.isStarted();
	}

	@Override
	public Date now() {
		return new Date(getTime());
	}

	protected void onTimeFix() {
		// The offset is reference time minus local time, so adding it to the local clock gives the
		// reference time.
		timeFix = getReferenceTimeProvider().now().getTime() - System.currentTimeMillis();
		check();
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// Reads the field directly, so serializing never creates the default provider and writes
		// no reference when none was set.
		if (referenceTimeProvider != null) {
			ElementTools.serialize(referenceTimeProvider, element, "referenceTimeProvider");
		}
		element.setAttributeValue("delay", String.valueOf(getDelay()));
		element.setAttributeValue("maxTimeFix", String.valueOf(getMaxTimeFix()));
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setMaxTimeFix(long maxTimeFix) {
		this.maxTimeFix = maxTimeFix;
	}

	public void setReferenceTimeProvider(IDateEnvironment referenceTimeProvider) {
		this.referenceTimeProvider = referenceTimeProvider;
	}

	public void start() {
		livecycleHandler.start();
	}

	public void stop() {
		livecycleHandler.stop();
	}

	public boolean stopRequested(Set exceptionStack) {
		return livecycleHandler.stopRequested(exceptionStack);
	}

}
