/*
 * Copies properties found under "system." and "system-optional." in the application's property
 * sources into JVM system properties, logging each decision. Entries from "system." always
 * overwrite an existing system property, while "system-optional." entries are written only when
 * the key has no system property yet. Because the optional pass runs second, a key given under
 * both prefixes keeps its "system." value.
 */
package de.obvara.spring.properties;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.PropertySources;

/**
 * Copy all property settings prefixed with "system." in the application properties to the System properties.
 * 
 */
@Order(-98)
public class SystemPropertiesInjector implements ApplicationContextInitializer {

	private static final Logger Log = org.slf4j.LoggerFactory.getLogger(SystemPropertiesInjector.class);

	public void initialize(ConfigurableApplicationContext ctxt) {
		PropertySources ps = ctxt.getEnvironment().getPropertySources();

		// always set these properties
		Map<String, Object> alwaysProps = PropertySourceTools.getSubProperties(ps, "system.");
		for (Map.Entry<String, Object> prop : alwaysProps.entrySet()) {
			String key = prop.getKey();
			// String.valueOf turns each value into text, using toString for non-string values.
			String value = String.valueOf(prop.getValue());
			// The previous value is read before the write only to choose between the "set" and
			// "change" log messages.
			String oldValue = System.getProperty(key, null);
			System.setProperty(key, value);
			if (oldValue == null) {
				Log.info("system property set '" + key + "' to '" + value + "'");
			} else {
				Log.info("system property change '" + key + "' from '" + oldValue + "' to '" + value + "'");
			}
		}

		// only set property if not already explicitly set in platform
		Map<String, Object> optionalProps = PropertySourceTools.getSubProperties(ps, "system-optional.");
		for (Map.Entry<String, Object> prop : optionalProps.entrySet()) {
			String key = prop.getKey();
			String value = String.valueOf(prop.getValue());
			String oldValue = System.getProperty(key, null);
			// Absence is the sole test, so an existing empty value still counts as set and is
			// kept.
			if (oldValue == null) {
				System.setProperty(key, value);
				Log.info("system property set '" + key + "' to '" + value + "'");
			} else {
				Log.info("system property keep '" + key + "' as '" + oldValue + "'");
			}
		}
	}

	@Override
	public String toString() {
		return "system property synchronizer"; //$NON-NLS-1$
	}

}
