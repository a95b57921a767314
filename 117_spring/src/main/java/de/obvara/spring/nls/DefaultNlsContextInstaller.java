/*
 * Puts a StandardNlsContext into the ServiceLocator as a fallback, but only when no INlsContext is
 * registered there yet.
 */
package de.obvara.spring.nls;

import de.obvara.tools.nls.INlsContext;
import de.obvara.tools.nls.StandardNlsContext;
import de.obvara.tools.servicelocator.ServiceLocator;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * Lowest precedence makes this run after the ordered initializers, so a context one of them
 * registered is kept.
 */
@Order(Ordered.LOWEST_PRECEDENCE)
public class DefaultNlsContextInstaller
		implements ApplicationContextInitializer<ConfigurableApplicationContext> {

	@Override
	public void initialize(ConfigurableApplicationContext applicationContext) {
		if (ServiceLocator.get().lookup(INlsContext.class) == null) {
			ServiceLocator.get().put(INlsContext.class,
					new StandardNlsContext());
		}
	}
}
