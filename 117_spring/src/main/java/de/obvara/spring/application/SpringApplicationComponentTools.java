/*
 * Static helpers that read application identity settings from a Spring environment and copy them
 * into an ApplicationComponent; each getter falls back to a fixed default when the property is
 * absent.
 */
package de.obvara.spring.application;

import de.obvara.tools.application.ApplicationComponent;

import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Operations to transfer {@link ApplicationComponent} infos to Spring Boot and
 * vice versa.
 * 
 * 
 */
public final class SpringApplicationComponentTools {

	/**
	 * Overwrites the component's class, family, name and version. With an empty environment the
	 * values become "", "application", "application" and "1.0.0".
	 */
	public static void configure(ApplicationComponent app,
			ConfigurableEnvironment env) {
		app.setApplicationClass(getApplicationClass(env));
		app.setApplicationFamily(getApplicationFamily(env));
		app.setName(getApplicationName(env));
		app.setVersion(getApplicationVersion(env));
	}

	public static String getApplicationClass(ConfigurableEnvironment env) {
		return env.getProperty("de.obvara.application.class", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getApplicationFamily(ConfigurableEnvironment env) {
		return env.getProperty("de.obvara.application.family", "application"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getApplicationName(ConfigurableEnvironment env) {
		return env.getProperty("de.obvara.application.name", "application"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getApplicationVersion(ConfigurableEnvironment env) {
		return env.getProperty("de.obvara.application.version", "1.0.0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Private constructor keeps this static-only holder from being instantiated.
	 */
	private SpringApplicationComponentTools() {
		// NOP
	}
}
