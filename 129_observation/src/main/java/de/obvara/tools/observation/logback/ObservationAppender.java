/*
 * Logback appender that wraps another appender and decides per event what reaches it. doAppend
 * extracts the INamedValue arguments, exposes them to filter expressions under the name
 * observation in the thread context, and asks the owning observer's filter. If a view is
 * configured it forwards a copy whose arguments are the view's result, otherwise the original
 * event. Its own status, filter and lifecycle methods do nothing; the wrapped appender keeps its
 * own configuration.
 */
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

	/**
	 * Source of the filter and view, read again on every event so later changes take effect
	 * immediately.
	 */
	private final LogbackObserver observer;

	/**
	 * Target that receives accepted events.
	 */
	private final Appender<ILoggingEvent> appender;

	private String name;

	public ObservationAppender(String name, LogbackObserver observer,
			Appender<ILoggingEvent> appender) {
		super();
		this.name = name;
		this.observer = observer;
		this.appender = appender;
	}

	/**
	 * Use the filter (if any) in order to determine if the event should be
	 * recorded.
	 * 
	 * @param namedValues
	 * @return true if the argument are passed.
	 */
	protected boolean accept(List<INamedValue> namedValues) {
		// Without a filter every event is accepted.
		if (getObserver().getObservationFilter() != null) {
			return getObserver().getObservationFilter().accept(namedValues);
		}
		return true;
	}

	/**
	 * Status messages are discarded.
	 */
	public void addError(String msg) {

	}

	public void addError(String msg, Throwable ex) {

	}

	public void addFilter(Filter<ILoggingEvent> newFilter) {

	}

	public void addInfo(String msg) {

	}

	public void addInfo(String msg, Throwable ex) {

	}

	public void addStatus(Status status) {
		// dummy
	}

	public void addWarn(String msg) {

	}

	public void addWarn(String msg, Throwable ex) {
		// dummy
	}

	public void clearAllFilters() {
		// dummy
	}

	protected ILoggingEvent createCopy(ILoggingEvent event,
			List<INamedValue> namedValues) {
		LoggingEvent newEvent = new LoggingEvent();
		// The message pattern is kept, so its {} placeholders are filled from the view's values in
		// their new order.
		newEvent.setArgumentArray(namedValues.toArray());
		if (event.hasCallerData()) {
			newEvent.setCallerData(event.getCallerData());
		}
		newEvent.setLevel(event.getLevel());
		// The logger context is looked up through the event's logger name, which requires logback
		// as the SLF4J binding.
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
		newEvent.setThrowableProxy((ThrowableProxy) event.getThrowableProxy());
		newEvent.setTimeStamp(event.getTimeStamp());
		return newEvent;
	}

	public void doAppend(ILoggingEvent event) throws LogbackException {
		final List<INamedValue> namedValues = toNamedValues(event
				.getArgumentArray());
		// Resolves an expression by exact name against this event's values, the first match
		// winning and null if absent.
		ContainerResolver namedValueResolver = new ContainerResolver() {

			@Override
			protected Object basicEvaluate(String expression, IArgs args)
					throws EvaluationException {
				for (INamedValue namedValue : namedValues) {
					if (namedValue.getName().equals(expression)) {
						return namedValue.get();
					}
				}
				return null;
			}
		};
		// Attached before accept so predicates evaluating ${observation.code}-style expressions
		// see this event's values.
		MapResolver mapResolver = ThreadContextAwareResolver
				.attachMapResolver();
		mapResolver.put("observation", namedValueResolver);
		// The finally block detaches the resolver on every path, including the early return and
		// exceptions from the filter or the target.
		try {
			if (!accept(namedValues)) {
				return;
			}
			// Without a view the original event is forwarded unchanged.
			ILoggingEvent newEvent = event;
			if (getObserver().getObservationView() != null) {
				List<INamedValue> viewValues = getObserver()
						.getObservationView().apply(namedValues);
				newEvent = createCopy(event, viewValues);
			}
			getAppender().doAppend(newEvent);
		} finally {
			ThreadContextAwareResolver.detach(mapResolver);
		}

	}

	public Appender<ILoggingEvent> getAppender() {
		return appender;
	}

	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public List<Filter<ILoggingEvent>> getCopyOfAttachedFiltersList() {
		// No filters are ever held, since addFilter ignores its argument.
		return Collections.emptyList();
	}

	@Override
	public FilterReply getFilterChainDecision(ILoggingEvent event) {
		return null;
	}

	public String getName() {
		return name;
	}

	public LogbackObserver getObserver() {
		return observer;
	}

	public boolean isStarted() {
		return false;
	}

	public void setContext(Context context) {

	}

	public void setName(String name) {
		this.name = name;
	}

	public void start() {

	}

	public void stop() {

	}

	/**
	 * Keeps only INamedValue arguments, in order; for arguments ["x", code=5] the result holds
	 * just code=5.
	 */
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
