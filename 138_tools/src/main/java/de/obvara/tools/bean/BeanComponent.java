package de.obvara.tools.bean;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose (single, lazily created) instance the {@link BeanContainer} provides under
 * the role given.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BeanComponent {

	/**
	 * The role of the bean (for instance "application.lifecycle").
	 */
	String role();

}
