package de.obvara.tools.servicelocator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares on a service type how the {@link ServiceLocator} creates the default instance when
 * none is registered or resolved.
 * <p>
 * Without {@link #value()} and {@link #defaultResolver()} an instance must be registered.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceImplementation {

	/**
	 * The resolver class (with a public no-arg constructor) that creates the default instance.
	 */
	@SuppressWarnings("rawtypes")
	Class<? extends IServiceResolver> defaultResolver() default IServiceResolver.class;

	/**
	 * The implementation class (with a no-arg constructor) of the default instance.
	 */
	Class<?> value() default Void.class;

}
