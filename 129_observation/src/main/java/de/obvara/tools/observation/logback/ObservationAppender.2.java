package de.obvara.tools.observation.logback;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.classic.spi.ThrowableProxy;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.Context;
import ch.qos.logback.core.LogbackException;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;
import ch.qos.logback.core.status.Status;

import de.obvara.tools.expression.ContainerResolver;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.ThreadContextAwareResolver;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.valueholder.INamedValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * An {@link Appender} to observe log messages.
 *
 */
public class ObservationAppender implements Appender<ILoggingEvent> {

	private final LogbackObserver observer;

	private final Appender<ILoggingEvent> appender;

	private String name;

	public ObservationAppender(String name, LogbackObserver observer,
			Appender<ILoggingEvent> appender) {
		this.name = name;
		this.observer = observer;
		this.appender = appender;
	}

	protected boolean accept(List<INamedValue> namedValues) {
		// When no filter is set, every event is accepted.
		if (getObserver().getObservationFilter() != null) {
			return getObserver().getObservationFilter().accept(namedValues);
		}
		return true;
	}

	@Override
	public void addError(String msg) {
	}

	@Override
	public void addError(String msg, Throwable ex) {
	}

	@Override
	public void addFilter(Filter<ILoggingEvent> newFilter) {
	}

	@Override
	public void addInfo(String msg) {
	}

	@Override
	public void addInfo(String msg, Throwable ex) {
	}

	@Override
	public void addStatus(Status status) {
	}

	@Override
	public void addWarn(String msg) {
	}

	@Override
	public void addWarn(String msg, Throwable ex) {
	}

	@Override
	public void clearAllFilters() {
	}

	protected ILoggingEvent createCopy(ILoggingEvent event,
			List<INamedValue> namedValues) {
		LoggingEvent newEvent = new LoggingEvent();
		// The argument array of the copy holds only the view's values, so the delegate sees the
		// transformed arguments, not the originals.
		newEvent.setArgumentArray(namedValues.toArray());
		if (event.hasCallerData()) {
			newEvent.setCallerData(event.getCallerData());
		}
		newEvent.setLevel(event.getLevel());
		// The context comes from the logger named in the event, so the copy resolves against the
		// same logger context.
		Logger logger = LoggerFactory.getLogger(event.getLoggerName());
		ch.qos.logback.classic.Logger logbackLogger = (ch.qos.logback.classic.Logger) logger;
		newEvent.setLoggerContext(logbackLogger.getLoggerContext());
		newEvent.setLoggerContextRemoteView(event.getLoggerContextVO());
		newEvent.setLoggerName(event.getLoggerName());
		List<Marker> markers = event.getMarkerList();
		if (markers != null) {
			for (Marker marker : markers) {
				newEvent.addMarker(marker);
			}

		}
		newEvent.setMDCPropertyMap(event.getMDCPropertyMap());
		newEvent.setMessage(event.getMessage());
		newEvent.setThreadName(event.getThreadName());
		// This cast assumes the original event's proxy is a ThrowableProxy.
		newEvent.setThrowableProxy((ThrowableProxy) event.getThrowableProxy());
		newEvent.setTimeStamp(event.getTimeStamp());
		return newEvent;
	}

	@Override
	public void doAppend(ILoggingEvent event) throws LogbackException {
		// Only arguments that are INamedValue take part in filtering and views; all other
		// arguments are dropped from that list.
		List<INamedValue> namedValues = toNamedValues(event.getArgumentArray());
		ContainerResolver namedValueResolver = new ContainerResolver() {
			@Override
			protected Object basicEvaluate(String expression, IArgs args)
					throws EvaluationException {
				for (INamedValue namedValue : namedValues) {
					// On duplicate names the first value wins; an unknown name yields null.
					if (namedValue.getName().equals(expression)) {
						return namedValue.get();
					}
				}
				return null;
			}
		};
		// The "observation" resolver is visible to expressions evaluated on this thread while the
		// filter, view and delegate run.
		MapResolver mapResolver = ThreadContextAwareResolver.attachMapResolver();
		mapResolver.put("observation", namedValueResolver);
		try {
			if (!accept(namedValues)) {
				return;
			}
			ILoggingEvent newEvent = event;
			// Without a view the original event is passed on unchanged; a copy is made only when
			// values are transformed.
			if (getObserver().getObservationView() != null) {
				List<INamedValue> viewValues = getObserver().getObservationView()
						.apply(namedValues);
				newEvent = createCopy(event, viewValues);
			}
			getAppender().doAppend(newEvent);
		} finally {
			// Detaching in finally keeps the resolver from leaking into later work on the same
			// thread, even when filtering or appending throws.
			ThreadContextAwareResolver.detach(mapResolver);
		}
	}

	public Appender<ILoggingEvent> getAppender() {
		return appender;
	}

	@Override
	public Context getContext() {
		// Lifecycle, status and filter methods are inert; LogbackObserver starts the wrapped
		// appender directly.
		return null;
	}

	@Override
	public List<Filter<ILoggingEvent>> getCopyOfAttachedFiltersList() {
		return Collections.emptyList();
	}

	@Override
	public FilterReply getFilterChainDecision(ILoggingEvent event) {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	public LogbackObserver getObserver() {
		return observer;
	}

	@Override
	public boolean isStarted() {
		return false;
	}

	@Override
	public void setContext(Context context) {
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	protected List<INamedValue> toNamedValues(Object[] args) {
		List<INamedValue> namedValues = new ArrayList<>();
		// events logged without arguments carry no argument array
		if (args == null) {
			return namedValues;
		}
		for (Object object : args) {
			if (object instanceof INamedValue) {
				namedValues.add((INamedValue) object);
			}
		}
		return namedValues;
	}
}
