package de.obvara.tools.observation.logback;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.Context;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.encoder.LayoutWrappingEncoder;
import ch.qos.logback.core.rolling.RollingPolicy;
import ch.qos.logback.core.spi.ContextAware;
import ch.qos.logback.core.spi.LifeCycle;

import de.obvara.tools.observation.api.Observer;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogbackObserver extends Observer {

	private static final Logger Log = LoggerFactory
			.getLogger(LogbackObserver.class);

	private static final String LOGGER_OBSERVATION = "observation";

	private static final AtomicInteger COUNTER = new AtomicInteger();

	/**
	 * This resets the whole logback context, dropping every appender and logger setting, including
	 * those added by install.
	 */
	public static void reset() {
		LoggerContext context = (LoggerContext) LoggerFactory
				.getILoggerFactory();
		context.reset();
	}

	/**
	 * Any of the following:
	 * <ul>
	 * <li>instance of {@link Appender}</li>
	 * <li>String representation of an {@link Appender} (e.g. "ROOT/FILE")</li>
	 * </ul>
	 */
	private Object appender;

	public LogbackObserver() {
		super();
	}

	/**
	 * Create the logback appender we are going to listen to.
	 * <p>
	 * @return the logback appender
	 */
	public Appender createAppender() {
		if (appender instanceof Appender<?>) {
			return (Appender<?>) appender;
		} else if (appender instanceof String) {
			String appenderPath = (String) appender;
			// "logger/appender" names an appender on that logger, and a single segment means ROOT.
			// Segments after the second are ignored.
			String[] segments = appenderPath.split("/");
			String loggerName = "ROOT";
			String appenderName = null;
			if (segments.length == 1) {
				appenderName = segments[0];
			} else {
				loggerName = segments[0];
				appenderName = segments[1];
			}
			Logger logger = LoggerFactory.getLogger(loggerName);
			ch.qos.logback.classic.Logger logbackLogger = (ch.qos.logback.classic.Logger) logger;
			Iterator<Appender<ILoggingEvent>> itAppenders = logbackLogger
					.iteratorForAppenders();
			while (itAppenders.hasNext()) {
				Appender<ILoggingEvent> current = itAppenders.next();
				// Only appenders attached directly to that logger are searched. An unmatched name
				// falls through to the exception below.
				if (current.getName().equals(appenderName)) {
					return current;
				}
			}
		}
		throw new IllegalArgumentException("'" + appender
				+ "' cannot be converted to Appender");
	}

	protected String createObservationAppenderName() {
		// The shared counter gives each installed appender a distinct name, starting with
		// "observer-0".
		return "observer" + "-" + COUNTER.getAndIncrement();
	}

	/**
	 * Install this observer as a logger into the logging infrastructure.
	 * <p>
	 * 
	 */
	@PostConstruct
	public void install() {
		// The logger looked up here is not used below.
		Logger rootLogger = LoggerFactory.getLogger(LOGGER_OBSERVATION);
		ch.qos.logback.classic.Logger logbackRootLogger = (ch.qos.logback.classic.Logger) rootLogger;

		String source = getSource();
		String name = LOGGER_OBSERVATION;
		if (!StringTools.isEmpty(source)) {
			name += "." + source;
		}

		Appender tmpAppender = createAppender();

		ObservationAppender observationAppender = new ObservationAppender(
				createObservationAppenderName(), this, tmpAppender);

		// for initialization and contextualization, we need to deal with the
		// LoggerContext and the Appender itself. For policies and encoders, as
		// we did not create them ourselves, we need to do this recursively now.
		Context context = (Context) LoggerFactory.getILoggerFactory();
		// The wrapped appender and its nested encoders and policies are started only through this
		// traversal, because ObservationAppender.start does nothing.
		installObject(context, null, observationAppender, new HashSet<>());

		Logger logger = LoggerFactory.getLogger(name);
		ch.qos.logback.classic.Logger logbackLogger = (ch.qos.logback.classic.Logger) logger;
		// The appender is attached to "observation.<source>", which matches the categories written
		// by Observation.publish.
		logbackLogger.addAppender(observationAppender);
	}

	/**
	 * for initialization and contextualization, we need to deal with the
	 * LoggerContext and the Appender itself. For policies and encoders, as we
	 * did not create them ourselves, we need to do this recursively now.
	 * <p>
	 * Only objects whose types are collections or logback classes are
	 * traversed.
	 * 
	 * @param context
	 * @param value
	 * @param visited
	 */
	protected void installObject(Context context, Object parent, Object value,
			Set<Object> visited) {
		if (value == null) {
			return;
		}
		// The visited set stops cycles between back-referencing components from recursing forever.
		if (visited.contains(value)) {
			return;
		}
		visited.add(value);
		Set<Field> fields = new HashSet<>();
		Set<Class<?>> classes = new HashSet<>();
		for (Class<?> clazz = value.getClass(); clazz != null; clazz = clazz
				.getSuperclass()) {
			// JDK classes are skipped, so their private fields are never read reflectively.
			if (!clazz.getName().startsWith("java")) {
				classes.add(clazz);
				Collections.addAll(classes, clazz.getInterfaces());
				Collections.addAll(fields, clazz.getDeclaredFields());
			}
		}
		Optional<Class<?>> found = classes
				.stream()
				.filter(candidate -> Collection.class.isAssignableFrom(candidate)
						|| candidate.getName().startsWith(
								"ch.qos.logback"))
				.findAny();
		// Objects with no Collection or logback type are left alone, so their fields are not
		// descended into.
		if (found.isEmpty()) {
			// not something we need init of
			return;
		}
		// Fields are handled first, so nested components are contextualized and started before
		// their owner starts.
		for (Field field : fields) {
			installObjectField(context, value, field, visited);
		}
		if (value instanceof ContextAware) {
			try {
				((ContextAware) value).setContext(context);
			} catch (Exception e) {
				Log.warn("failed to contextualize LogbackObserver component", e);
			}
		}
		// The parent is the object whose field held this value, so policies get linked to their
		// file appender.
		if (value instanceof RollingPolicy && parent instanceof FileAppender) {
			try {
				((RollingPolicy) value).setParent((FileAppender) parent);
			} catch (Exception e) {
				Log.warn("failed to set parent in LogbackObserver component", e);
			}
		}
		if (value instanceof LayoutWrappingEncoder
				&& parent instanceof ContextAware) {
			try {
				((LayoutWrappingEncoder) value)
						.setParent((ContextAware) parent);
			} catch (Exception e) {
				Log.warn("failed to set parent in LogbackObserver component", e);
			}
		}
		if (value instanceof LifeCycle) {
			try {
				((LifeCycle) value).start();
			} catch (Exception e) {
				Log.warn("failed to start LogbackObserver component", e);
			}
		}
	}

	protected void installObjectField(Context context, Object parent,
			Field field, Set<Object> visited) {
		try {
			if (Modifier.isStatic(field.getModifiers())) {
				return;
			}
			field.setAccessible(true);
			// Inaccessible or failing fields are ignored, which leaves that part of the graph
			// uninitialized.
			Object value = field.get(parent);
			installObject(context, parent, value, visited);
		} catch (Exception e) {
			// ignore
		}
	}

	public void setAppender(Object appender) {
		this.appender = appender;
	}

}
