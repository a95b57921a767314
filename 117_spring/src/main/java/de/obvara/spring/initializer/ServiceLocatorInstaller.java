/*
 * Context initializer, ordered first, that installs a fresh global ServiceLocator. It registers
 * the locator as a Spring bean and adds a resolver backed by the context. It also hands the
 * context to Spring2Claptz for its static bean lookups.
 */
package de.obvara.spring.initializer;

import de.obvara.spring.claptz.Spring2Claptz;
import de.obvara.spring.tools.ServiceResolverSpring;
import de.obvara.tools.servicelocator.ServiceLocator;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.annotation.Order;

@Order(ServiceLocatorInstaller.PRECEDENCE)
public class ServiceLocatorInstaller
		implements ApplicationContextInitializer<ConfigurableApplicationContext> {

	/**
	 * Integer.MIN_VALUE is the highest precedence, so this sorts before every other ordered
	 * initializer.
	 */
	public static final int PRECEDENCE = Integer.MIN_VALUE;

	public ServiceLocatorInstaller() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initialize(ConfigurableApplicationContext applicationContext) {
		ServiceLocator serviceLocator = new ServiceLocator();
		ServiceLocator.set(serviceLocator);
		((GenericApplicationContext) applicationContext).registerBean(
				ServiceLocator.class, () -> serviceLocator);
		// The cast in the line above requires a GenericApplicationContext, and any other context
		// type fails with ClassCastException.
		ServiceResolverSpring<Object> resolver = new ServiceResolverSpring<>(
				applicationContext);
		ServiceLocator.get().addResolver(resolver);
		// Stores the context in a static field, so Spring2Claptz factories created later resolve
		// beans from this context.
		Spring2Claptz.setApplicationContext(applicationContext);
	}
}
