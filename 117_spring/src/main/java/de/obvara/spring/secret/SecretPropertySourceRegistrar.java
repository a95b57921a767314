/*
 * Registers a property source that resolves names such as "secret.abc" by parsing the rest of the
 * name as a secret. It runs as a context initializer before the context is refreshed.
 */
package de.obvara.spring.secret;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertySource;

@Order(SecretPropertySourceRegistrar.PRECEDENCE)
public class SecretPropertySourceRegistrar
		implements
		ApplicationContextInitializer<ConfigurableApplicationContext> {

	public static final int PRECEDENCE = -100;

	@Override
	public void initialize(ConfigurableApplicationContext ctxt) {
		ConfigurableEnvironment env = ctxt.getEnvironment();
		PropertySource<?> psSecret = new SecretPropertySource();
		// Added last, so any other property source that defines the same name takes precedence.
		env.getPropertySources().addLast(psSecret);
	}
}
