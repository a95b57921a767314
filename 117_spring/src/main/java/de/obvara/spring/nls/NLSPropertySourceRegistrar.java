/*
 * Adds a new NLSMessagePropertySource to the context environment during initialization, so
 * nlsmsg-prefixed placeholders resolve to bundle messages.
 */
package de.obvara.spring.nls;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;

public class NLSPropertySourceRegistrar
		implements ApplicationContextInitializer<ConfigurableApplicationContext> {

	private final static Logger Log = LoggerFactory
			.getLogger(NLSPropertySourceRegistrar.class);

	public NLSPropertySourceRegistrar() {
		super();
	}

	@Override
	public void initialize(ConfigurableApplicationContext ctxt) {
		ConfigurableEnvironment env = ctxt.getEnvironment();
		NLSMessagePropertySource ps = new NLSMessagePropertySource();
		// addFirst gives this source top precedence. Other names still fall through to later
		// sources, because the source returns null for them.
		env.getPropertySources().addFirst(ps);
	}

}
