package de.obvara.tools.factory;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the factory that creates instances of the annotated type (see
 * {@link FactoryTools#lookupFactoryFor(Class)}).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FactoredBy {

	/**
	 * The factory class (an {@link IFactory}).
	 */
	Class<?> factory();

}
