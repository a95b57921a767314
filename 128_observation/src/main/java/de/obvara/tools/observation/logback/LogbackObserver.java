/*
 * Attaches observation appenders to the running Logback configuration. After construction, install
 * resolves a target appender for each configured source, or once when there are none. It wraps
 * that appender with this observer in an ObservationAppender under a unique name, prepares it, and
 * adds it to the logger "observation" or "observation.<source>". Preparation walks the wrapper's
 * instance fields reflectively. Each Logback-related object reached this way gets the context and,
 * where it applies, its parent, and is started after the objects it holds.
 */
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
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An Observer capable of dealing with Logback.
 * 
 */
public class LogbackObserver extends Observer {

	private static final Logger Log = LoggerFactory
			.getLogger(LogbackObserver.class);

	private static final String LOGGER_OBSERVATION = "observation";

	/**
	 * Shared by every instance, so appender names stay distinct across observers within this class
	 * loader.
	 */
	private static final AtomicInteger COUNTER = new AtomicInteger();

	/**
	 * Reset all logger settings.
	 * 
	 */
	static public void reset() {
		// Clears the whole Logback context, not only the appenders this class added.
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		context.reset();
	}

	/**
	 * An Appender that should be used to create {@link ObservationAppender}s.
	 */
	private Object appender;


	/**
	 * A String is read as "logger/appender" or just "appender" on ROOT. For example, "com.x/FILE"
	 * looks up FILE on logger com.x. Segments after the second are ignored. A name that is not
	 * found, null, or any other type ends in the exception below.
	 */
	public Appender createAppender() {
		if (appender instanceof Appender) {
			return (Appender<?>) appender;
		}
		if (appender instanceof String) {
			String appenderPath = (String) appender;
			String[] segments = appenderPath.split("/");
			String loggerName = "ROOT";
			String appenderName = null;
			if (segments.length == 1) {
				appenderName = segments[0];
			} else {
				loggerName = segments[0];
				appenderName = segments[1];
			}
			var logger = LoggerFactory.getLogger(loggerName);
			var logbackLogger = (ch.qos.logback.classic.Logger) logger;
			Iterator<Appender<ILoggingEvent>> itAppenders = logbackLogger
					.iteratorForAppenders();
			while (itAppenders.hasNext()) {
				Appender<ILoggingEvent> current = itAppenders.next();
				if (current.getName().equals(appenderName)) {
					return current;
				}
			}
		}
		throw new IllegalArgumentException("'" + appender
				+ "' cannot be converted to Appender");
	}

	protected String createObservationAppenderName() {
		// Gives observer-0, observer-1 and so on, in order of creation.
		return "observer-" + COUNTER.getAndIncrement();
	}

	/**
	 * Install the current observation at runtime.
	 * 
	 */
	@PostConstruct
	public void install() {
		// install all appenders.
		List<String> sourceList = getSource();
		// With no sources, one appender is installed on the plain "observation" logger.
		if (sourceList == null || sourceList.isEmpty()) {
			installAppender(null);
		} else {
			for (String source : sourceList) {
				installAppender(source);
			}
		}
	}

	/**
	 * Install all necessary appenders for source
	 * 
	 * @param source
	 */
	private void installAppender(String source) {
		// For example, source "db" gives the logger name "observation.db".
		String name = LOGGER_OBSERVATION;
		if (!StringTools.isEmpty(source)) {
			name = name + "." + source;
		}
		// Resolved again for each source, so every wrapper may share the same underlying appender
		// object.
		var tmpAppender = createAppender();
		var observationAppender = new ObservationAppender(createObservationAppenderName(),
				this, tmpAppender);
		Context context = (Context) LoggerFactory.getILoggerFactory();
		// The wrapper is the root of the walk, so it has no parent.
		installObject(context, null, observationAppender, new HashSet<Object>());
		var logger = LoggerFactory.getLogger(name);
		var logbackLogger = (ch.qos.logback.classic.Logger) logger;
		logbackLogger.addAppender(observationAppender);
	}

	/**
	 * Install value and all of it's relevant state.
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
		// The visited set stops cycles and shared objects from being contextualized or started
		// more than once per install.
		if (visited.contains(value)) {
			return;
		}
		visited.add(value);
		Set<Field> fields = new HashSet<Field>();
		Set<Class<?>> classes = new HashSet<Class<?>>();
		var clazz = value.getClass();
		while (clazz != null) {
			// Classes whose names start with "java" add neither fields nor types, so JDK internals
			// are never walked.
			if (!clazz.getName().startsWith("java")) {
				classes.add(clazz);
				Collections.addAll(classes, clazz.getInterfaces());
				Collections.addAll(fields, clazz.getDeclaredFields());
			}
			clazz = clazz.getSuperclass();
		}
		// Values whose types include neither a Collection nor a Logback type are left untouched,
		// and their fields are not followed.
		var found = classes.stream().filter(
				candidate -> Collection.class.isAssignableFrom(candidate)
						|| candidate.getName().startsWith("ch.qos.logback"))
				.findAny();
		if (found.isEmpty()) {
			return;
		}
		// Fields are handled first, so nested components are contextualized and started before
		// this value starts.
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
		// A rolling policy gets its parent only when it was reached through a FileAppender's
		// field.
		if (value instanceof RollingPolicy) {
			if (parent instanceof FileAppender) {
				try {
					((RollingPolicy) value).setParent((FileAppender) parent);
				} catch (Exception e) {
					Log.warn("failed to set parent in LogbackObserver component", e);
				}
			}
		}
		if (value instanceof LayoutWrappingEncoder) {
			if (parent instanceof ContextAware) {
				try {
					((LayoutWrappingEncoder) value).setParent((ContextAware) parent);
				} catch (Exception e) {
					Log.warn("failed to set parent in LogbackObserver component", e);
				}
			}
		}
		// Start comes last, after the context and parent are set.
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
			// Static fields are skipped so that shared class state is not walked.
			if (Modifier.isStatic(field.getModifiers())) {
				return;
			}
			field.setAccessible(true);
			var value = field.get(parent);
			// The owner of the field becomes the parent, which the RollingPolicy and encoder
			// branches rely on. Any reflection failure just skips the field.
			installObject(context, parent, value, visited);
		} catch (Exception e) {
		}
	}

	/**
	 * Set the appender that should be used to create a {@link ObservationAppender}.
	 * 
	 * @param appender
	 */
	public void setAppender(Object appender) {
		this.appender = appender;
	}

}
