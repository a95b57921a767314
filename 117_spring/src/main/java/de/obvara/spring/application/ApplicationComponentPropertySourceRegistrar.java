/*
 * Spring context initializer that adds the application component property source to the context's
 * environment. Its order value of -100 sorts it ahead of LocationInitializer (-99) and of
 * initializers with the default order.
 */
package de.obvara.spring.application;

import de.obvara.spring.initializer.CommonApplicationContextInitializer;
import de.obvara.spring.properties.PropertySourceTools;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Tool creating a Spring property source holding the {@link ApplicationComponent}
 * information.
 *
 */
@Order(ApplicationComponentPropertySourceRegistrar.PRECEDENCE)
public class ApplicationComponentPropertySourceRegistrar
		extends CommonApplicationContextInitializer<ConfigurableApplicationContext> {

	public static final int PRECEDENCE = -100;

	@Override
	public void initialize(ConfigurableApplicationContext ctxt) {
		// Caches the ApplicationComponent and logs the call before the environment is touched.
		super.initialize(ctxt);
		ConfigurableEnvironment env = ctxt.getEnvironment();
		PropertySourceTools.addPropertySourceApplicationComponent(env);
	}
}
