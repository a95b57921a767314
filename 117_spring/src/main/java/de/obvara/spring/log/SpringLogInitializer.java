package de.obvara.spring.log;

import de.obvara.spring.initializer.CommonApplicationContextInitializer;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.logging.logback.LogbackTools;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.SignStyle;
import java.time.temporal.ChronoField;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.Order;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * The task of this initializer is to configure logging for the current
 * application early. After context creation, other details of the boot order
 * may log important messages.
 * 
 * <p>
 * An application context initializer is a convenient place for initializing
 * logging in a spring application as early as possible in the lifecycle.
 * </p>
 */
@Order(-98)
public class SpringLogInitializer extends CommonApplicationContextInitializer {

	/**
	 * Timestamp used as log.id, e.g. 2024-03-05-14-07-09 for a local time; the offset part stays
	 * empty for LocalDateTime.
	 */
	public static final DateTimeFormatter FORMAT = new DateTimeFormatterBuilder()
			.parseCaseInsensitive()
			.appendValue(ChronoField.YEAR, 4, 10, SignStyle.EXCEEDS_PAD)
			.appendLiteral('-')
			.appendValue(ChronoField.MONTH_OF_YEAR, 2)
			.appendLiteral('-')
			.appendValue(ChronoField.DAY_OF_MONTH, 2)
			.appendLiteral('-')
			.appendValue(ChronoField.HOUR_OF_DAY, 2)
			.appendLiteral('-')
			.appendValue(ChronoField.MINUTE_OF_HOUR, 2)
			.optionalStart()
			.appendLiteral('-')
			.appendValue(ChronoField.SECOND_OF_MINUTE, 2)
			.optionalStart()
			.appendOffsetId()
			.toFormatter();

	private final static Logger Log = LoggerFactory
			.getLogger(SpringLogInitializer.class);

	/**
	 * Collect various context specific details to be used in the related logback
	 * configuration file. Override and extend as needed.
	 */
	protected Map<String, String> collectLogProperties(
			ConfigurableApplicationContext ctxt) {
		// Each value is stored both under its plain key and under its prefixed key, so logback
		// files may use either form.
		Map<String, String> properties = new HashMap<String, String>();
		String id = FORMAT.format(LocalDateTime.now());
		properties.put("config.shared", getPropertyPrefixed(ctxt, "config.shared"));
		properties.put("config.user", getPropertyPrefixed(ctxt, "config.user"));
		properties.put("data.shared", getPropertyPrefixed(ctxt, "data.shared"));
		properties.put("data.user", getPropertyPrefixed(ctxt, "data.user"));
		properties.put("log.dir", getPropertyPrefixed(ctxt, "log.dir"));
		properties.put("log.name", getPropertyPrefixed(ctxt, "log.name"));
		properties.put("log.id", id);
		// Level falls back to INFO when no property is set.
		properties.put("log.level", getPropertyPrefixed(ctxt, "log.level", "INFO"));

		properties.put(prefixProperty("config.shared"),
				getPropertyPrefixed(ctxt, "config.shared"));
		properties.put(prefixProperty("config.user"), getPropertyPrefixed(ctxt, "config.user"));

		properties.put(prefixProperty("data.shared"), getPropertyPrefixed(ctxt, "data.shared"));
		properties.put(prefixProperty("data.user"), getPropertyPrefixed(ctxt, "data.user"));

		properties.put(prefixProperty("log.dir"), getPropertyPrefixed(ctxt, "log.dir"));
		properties.put(prefixProperty("log.name"), getPropertyPrefixed(ctxt, "log.name"));
		properties.put(prefixProperty("log.id"), id);
		properties.put(prefixProperty("log.level"), getPropertyPrefixed(ctxt, "log.level", "INFO"));
		return properties;
	}

	protected Resource detectLogConfiguration(ConfigurableApplicationContext ctxt) {

		// check if we force override log config from the context / assume that a log configuration already
		// exist - at which this method will detect it and not override
		if (!"true".equals(getPropertyPrefixed(ctxt, "log.override", ""))) {

			URL configurationUrl = LogbackTools.getConfigurationURL();
			if (configurationUrl != null) {
				Log.info("{} init spring, log already configured from {}", this, configurationUrl);
				// Null tells initialize to skip configuration.
				return null;
			}
		}

		// we check all the properties - start from a specific log.config and move
		// to default if not available
		Resource res = null;
		String config = getPropertyPrefixed(ctxt, "log.config");
		// With log.config=dev the file looked for is logback-dev.xml before falling back to
		// logback.xml.
		if (!StringTools.isEmpty(config)) {
			res = detectLogConfiguration(ctxt, "logback-" + config + ".xml");
		}
		// A resource that does not exist counts as missing, so the generic name is tried next.
		if (res == null || !res.exists()) {
			Log.info("{} init spring, no log configuration {}", this, res);
			res = detectLogConfiguration(ctxt, "logback.xml");
		}
		return res;

	}

	/**
	 * Looks for the file in the user config dir, then the shared config dir, then under "default"
	 * on the classpath; the last candidate is returned even if it does not exist.
	 */
	protected Resource detectLogConfiguration(
			ConfigurableApplicationContext ctxt, String fileName) {

		Resource resource = new FileSystemResource(PathTools.join(getPropertyPrefixed(ctxt, "config.user"), fileName));
		if (!resource.exists()) {
			Log.info("{} init spring, no log configuration {}", this, resource);
			resource = new FileSystemResource(PathTools.join(getPropertyPrefixed(ctxt, "config.shared"), fileName));
		}
		if (!resource.exists()) {
			Log.info("{} init spring, no log configuration {}", this, resource);
			resource = new ClassPathResource(PathTools.join("default", fileName));
		}
		return resource;
	}

	@Override
	public void initialize(ConfigurableApplicationContext ctxt) {
		// Must run first so the prefixed property lookups below see the base setup.
		super.initialize(ctxt);
		Resource res = detectLogConfiguration(ctxt);
		// Both a skipped detection (null) and a missing file end up in the else branch without
		// configuring.
		if (res != null && res.exists()) {
			Log.info("{} init spring, use log configuration {}", this, res);
			Map<String, String> properties = collectLogProperties(ctxt);
			try {
				LogbackTools.configure(res.getInputStream(), properties);
			} catch (IOException e) {
				// A read failure is only logged; startup continues with whatever logging is
				// already active.
				Log.info("{} init spring, error reading log configuration {}", this, res);
			}
		} else {
			Log.info("{} init spring, no log configuration {}", this, res);
		}
	}

	@Override
	public String toString() {
		return "log initializer";
	}

}
