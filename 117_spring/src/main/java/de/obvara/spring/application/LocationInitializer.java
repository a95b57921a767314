/*
 * Context initializer that adds the location property source to the environment, ordered at -99 so
 * it sorts right after ApplicationComponentPropertySourceRegistrar (-100).
 */
package de.obvara.spring.application;

import de.obvara.spring.properties.PropertySourceTools;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.Order;

/**
 * Tool creating a Spring property source holding the location properties.
 *
 */
@Order(LocationInitializer.PRECEDENCE)
public class LocationInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

	public static final int PRECEDENCE = -99;

	public LocationInitializer() {
	}

	@Override
	public void initialize(ConfigurableApplicationContext applicationContext) {
		// Adds the location property source directly; unlike the registrar it keeps no
		// ApplicationComponent state.
		PropertySourceTools.addPropertySourceLocations(applicationContext.getEnvironment());
	}
}
