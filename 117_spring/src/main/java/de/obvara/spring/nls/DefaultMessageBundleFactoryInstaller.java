/*
 * Puts a BasicMessageBundleFactory into the ServiceLocator as a fallback, but only when no
 * IMessageBundleFactory is registered there yet.
 */
package de.obvara.spring.nls;

import de.obvara.tools.message.BasicMessageBundleFactory;
import de.obvara.tools.message.IMessageBundleFactory;
import de.obvara.tools.servicelocator.ServiceLocator;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * Lowest precedence makes this run after the ordered initializers, so a factory one of them
 * registered is kept.
 */
@Order(Ordered.LOWEST_PRECEDENCE)
public class DefaultMessageBundleFactoryInstaller
		implements ApplicationContextInitializer<ConfigurableApplicationContext> {

	@Override
	public void initialize(ConfigurableApplicationContext applicationContext) {
		if (ServiceLocator.get().lookup(IMessageBundleFactory.class) == null) {
			ServiceLocator.get().put(IMessageBundleFactory.class,
					new BasicMessageBundleFactory());
		}
	}
}
