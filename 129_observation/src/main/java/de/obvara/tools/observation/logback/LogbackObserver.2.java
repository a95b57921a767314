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
	private static final Logger Log = LoggerFactory.getLogger(LogbackObserver.class);

	private static final String LOGGER_OBSERVATION = "observation";

	private static final AtomicInteger COUNTER = new AtomicInteger();

	/**
	 * Reset the current Logback configuration.
	 *
	 */
	public static void reset() {
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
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
	}

	/**
	 * @return {@link Appender}
	 */
	public Appender createAppender() {
		if (appender instanceof Appender) {
			// An Appender instance is used as given, without a lookup.
			return (Appender) appender;
		}
		if (appender instanceof String) {
			String appenderPath = (String) appender;
			// "ROOT/FILE" gives logger "ROOT" and appender "FILE"; a bare "FILE" is looked up on
			// ROOT. Segments after the second are ignored.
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
			for (Iterator<Appender<ILoggingEvent>> itAppenders = logbackLogger.iteratorForAppenders(); itAppenders
					.hasNext();) {
				Appender<ILoggingEvent> current = itAppenders.next();
				// The first appender with a matching name wins; no match falls through to the
				// exception.
				if (current.getName().equals(appenderName)) {
					return current;
				}
			}
		}
		// Reached for null, for other types, and for a path whose appender is not attached to the
		// named logger.
		throw new IllegalArgumentException(
				"'" + appender + "' cannot be converted to Appender");
	}

	protected String createObservationAppenderName() {
		// The counter is static, so every observer in the JVM gets a distinct name such as
		// "observer-0", "observer-1".
		return "observer-" + COUNTER.getAndIncrement();
	}

	@PostConstruct
	public void install() {
		Logger rootLogger = LoggerFactory.getLogger(LOGGER_OBSERVATION);
		ch.qos.logback.classic.Logger logbackRootLogger = (ch.qos.logback.classic.Logger) rootLogger;
		// allow customizing the observation logger
		String source = getSource();
		String name = LOGGER_OBSERVATION;
		if (!StringTools.isEmpty(source)) {
			// With source "net" the observer attaches to logger "observation.net", so it only sees
			// events from that subtree.
			name = name + "." + source;
		}
		// create the logback appender
		ch.qos.logback.core.Appender tmpAppender = createAppender();
		ObservationAppender observationAppender = new ObservationAppender(
				createObservationAppenderName(),
				this,
				tmpAppender);
		// initialize all objects belonging to the appender
		Context context = (Context) LoggerFactory.getILoggerFactory();
		// The appender graph is walked before it is attached, so its parts are contextualized and
		// started before the first event reaches them.
		installObject(context, null,
				observationAppender, new HashSet<Object>());

		Logger logger = LoggerFactory.getLogger(name);
		ch.qos.logback.classic.Logger logbackLogger = (ch.qos.logback.classic.Logger) logger;
		logbackLogger.addAppender(observationAppender);
	}

	protected void installObject(Context context, Object parent, Object value,
			Set<Object> visited) {
		if (value == null) {
			return;
		}
		// The visited set stops cycles between components from recursing forever and keeps each
		// object from being started twice.
		if (visited.contains(value)) {
			return;
		}
		visited.add(value);
		Set<Field> fields = new HashSet<>();
		Set<Class<?>> classes = new HashSet<>();
		for (Class<? extends Object> clazz = value.getClass(); clazz != null; clazz = clazz
				.getSuperclass()) {
			// JDK classes are neither scanned for fields nor counted when deciding whether to
			// descend.
			if (clazz.getName().startsWith("java")) {
				continue;
			}
			classes.add(clazz);
			Collections.addAll(classes, clazz.getInterfaces());
			Collections.addAll(fields, clazz.getDeclaredFields());
		}
		Optional<Class<?>> found = classes
				.stream()
				.filter(candidate -> (Collection.class.isAssignableFrom(candidate))
						|| candidate
								.getName()
								.startsWith("ch.qos.logback"))
				.findAny();
		// Only Logback types and collections are descended into; any other object is left
		// untouched, including its fields.
		if (found.isEmpty()) {
			return;
		}
		// Fields are handled before this object, so children are already started when this object
		// starts.
		for (Field field : fields) {
			installObjectField(context, value, field, visited);
		}
		if (value instanceof ContextAware) {
			try {
				((ContextAware) value).setContext(context);
			} catch (Exception e) {
				Log.warn("failed to contextualize LogbackObserver component",
						e);
			}
		}
		// The parent is the object whose field held this value, so the rolling policy is linked to
		// the file appender that owns it.
		if ((value instanceof RollingPolicy) && parent instanceof FileAppender) {
			try {
				((RollingPolicy) value).setParent((FileAppender) parent);
			} catch (Exception e) {
				Log.warn("failed to set parent in LogbackObserver component",
						e);
			}
		}
		if ((value instanceof LayoutWrappingEncoder) && parent instanceof ContextAware) {
			try {
				((LayoutWrappingEncoder) value).setParent((ContextAware) parent);
			} catch (Exception e) {
				Log.warn("failed to set parent in LogbackObserver component",
						e);
			}
		}
		// Start comes last, after context and parent are set, because Logback components read them
		// while starting.
		if (value instanceof LifeCycle) {
			try {
				((LifeCycle) value).start();
			} catch (Exception e) {
				Log.warn("failed to start LogbackObserver component",
						e);
			}
		}
	}

	protected void installObjectField(Context context, Object parent,
			Field field, Set<Object> visited) {
		try {
			// Static fields are skipped because they are shared by the class rather than owned by
			// this instance.
			if (Modifier.isStatic(field.getModifiers())) {
				return;
			}
			field.setAccessible(true);
			Object value = field.get(parent);
			// The owning object is passed as parent so the callee can wire RollingPolicy and
			// encoder parents.
			installObject(context, parent, value, visited);
		} catch (Exception e) {
			// inaccessible fields are skipped
		}
	}

	public void setAppender(Object appender) {
		this.appender = appender;
	}
}
