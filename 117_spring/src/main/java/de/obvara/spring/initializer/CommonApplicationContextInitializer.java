package de.obvara.spring.initializer;

import de.obvara.tools.application.ApplicationComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Base for initializers needing the current ApplicationComponent; subclasses must call initialize
 * before using it.
 */
public abstract class CommonApplicationContextInitializer<C extends ConfigurableApplicationContext>
		implements ApplicationContextInitializer<C> {

	private static final Logger Log = LoggerFactory
			.getLogger(CommonApplicationContextInitializer.class);

	/**
	 * Null until initialize runs; prefixProperty and getPropertyPrefixed fail before then.
	 */
	private ApplicationComponent applicationComponent;

	protected ApplicationComponent getApplicationComponent() {
		return applicationComponent;
	}

	protected String getProperty(ConfigurableApplicationContext applicationContext, String key) {
		return getProperty(applicationContext.getEnvironment(), key);
	}

	protected String getProperty(ConfigurableApplicationContext applicationContext, String key, String defaultValue) {
		return getProperty(applicationContext.getEnvironment(), key, defaultValue);
	}

	protected String getProperty(ConfigurableEnvironment environment, String name) {
		return environment.getProperty(name);
	}

	protected String getProperty(ConfigurableEnvironment environment, String name, String defaultValue) {
		return environment.getProperty(name, defaultValue);
	}

	/**
	 * Looks up the key in the environment with the namespace prefix added.
	 */
	protected String getPropertyPrefixed(ConfigurableApplicationContext applicationContext, String key) {
		return getProperty(applicationContext.getEnvironment(), prefixProperty(key));
	}

	/**
	 * Looks up the key in the environment with the namespace prefix added.
	 */
	protected String getPropertyPrefixed(ConfigurableApplicationContext applicationContext, String key, String defaultValue) {
		return getProperty(applicationContext.getEnvironment(), prefixProperty(key), defaultValue);
	}

	/**
	 * Looks up the key in the environment with the namespace prefix added.
	 */
	protected String getPropertyPrefixed(ConfigurableEnvironment environment, String name) {
		return getProperty(environment, prefixProperty(name));
	}

	/**
	 * Looks up the key in the environment with the namespace prefix added.
	 */
	protected String getPropertyPrefixed(ConfigurableEnvironment environment, String name, String defaultValue) {
		return getProperty(environment, prefixProperty(name), defaultValue);
	}

	/**
	 * Captures the component at context initialization, so later changes to
	 * ApplicationComponent.get() are not seen.
	 */
	public void initialize(ConfigurableApplicationContext ctxt) {
		Log.debug("{} initialize spring context {}", this, ctxt);
		setApplicationComponent(ApplicationComponent.get());
	}

	/**
	 * Adds the namespace of the {@link ApplicationComponent} to
	 * <code>key</code>.
	 * 
	 * @param key
	 * @return The prefixed key.
	 */
	public String prefixProperty(String key) {
		// Delegates to the component, so the prefix follows its namespace.
		return applicationComponent.prefixProperty(key);
	}

	protected void setApplicationComponent(ApplicationComponent applicationComponent) {
		this.applicationComponent = applicationComponent;
	}

}
