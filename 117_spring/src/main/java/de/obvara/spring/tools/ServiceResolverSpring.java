/*
 * Lets the shared ServiceLocator look up services by type as beans of a Spring application
 * context, once the container has run init after construction. When the context is inactive or no
 * bean matches, the lookup yields null rather than an error. Several matching beans, or any other
 * lookup failure, are wrapped in ServiceCreationException.
 */
package de.obvara.spring.tools;

import de.obvara.tools.servicelocator.IServiceResolver;
import de.obvara.tools.servicelocator.ServiceCreationException;
import de.obvara.tools.servicelocator.ServiceLocator;

import jakarta.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public class ServiceResolverSpring<T> implements IServiceResolver<T> {

	private final Logger log = LoggerFactory.getLogger(getClass());

	private final ConfigurableApplicationContext applicationContext;

	public ServiceResolverSpring(ConfigurableApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	@Override
	public T apply(Class<T> lookupClass) {
		log.trace("ServiceResolver {} resolve {}", this, lookupClass);
		// getBean is not attempted on a context that is not active; the resolver reports no
		// service instead.
		if (!applicationContext.isActive()) {
			return null;
		}
		try {
			return applicationContext.getBean(lookupClass);
		} catch (NoUniqueBeanDefinitionException e) {
			throw new ServiceCreationException("service creation for " + lookupClass + " not unique", e);
		} catch (NoSuchBeanDefinitionException e) {
			return null;
		} catch (Exception e) {
			throw new ServiceCreationException("service creation for " + lookupClass + " failed", e);
		}
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * Registration only happens through the PostConstruct callback, so an instance created outside
	 * the container must call init before the locator uses it.
	 */
	@PostConstruct
	public void init() {
		ServiceLocator.get().addResolver(this);
	}
}
