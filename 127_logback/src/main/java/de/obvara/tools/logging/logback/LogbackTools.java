package de.obvara.tools.logging.logback;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.joran.util.ConfigurationWatchListUtil;
import ch.qos.logback.core.util.StatusPrinter2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

/**
 * Configures logback at run time from a configuration file and tells where the current
 * configuration came from.
 */
public class LogbackTools {

	/**
	 * Replace the current logback configuration with the one read from in. The properties are
	 * put into the logger context first, so the configuration can refer to them as ${key}. The
	 * stream is closed. Configuration errors are printed to the console by logback's status
	 * printer, as logback does for its own automatic configuration.
	 * 
	 * @param in
	 *            a logback XML configuration
	 * @param properties
	 *            the context properties, may be null
	 */
	public static void configure(InputStream in, Map<String, String> properties) {
		// Requires logback as the slf4j backend; otherwise this cast throws ClassCastException.
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(context);
		// reset drops appenders, loggers and properties of the previous configuration
		context.reset();
		// Put after reset, because reset would remove them, and before doConfigure, so ${key}
		// resolves.
		if (properties != null) {
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				context.putProperty(entry.getKey(), entry.getValue());
			}
		}
		// Closing in try-with-resources closes the stream even when parsing fails.
		try (InputStream is = in) {
			configurator.doConfigure(is);
		} catch (JoranException | IOException e) {
			// the failure is recorded in the context's status list, printed below
		}
		// Runs whether or not configuration failed, because errors were only recorded in the
		// status list.
		new StatusPrinter2().printInCaseOfErrorsOrWarnings(context);
	}

	/**
	 * The URL of the configuration file logback has read, or null if logback is not configured
	 * from a file (or is not the slf4j backend).
	 * 
	 * @return The configuration URL or null
	 */
	public static URL getConfigurationURL() {
		ILoggerFactory factory = LoggerFactory.getILoggerFactory();
		if (!(factory instanceof LoggerContext)) {
			return null;
		}
		// Null when logback was not configured from a file.
		return ConfigurationWatchListUtil.getMainWatchURL((LoggerContext) factory);
	}

	private LogbackTools() {
	}
}
