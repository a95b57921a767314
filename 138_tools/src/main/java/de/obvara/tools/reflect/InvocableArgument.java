package de.obvara.tools.reflect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the argument that a parameter of an {@link InvocableMethod} is taken from.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface InvocableArgument {

	/**
	 * The class of the converter (an IConverter with a no-argument constructor) that turns the
	 * argument value into the parameter type; <code>Void.class</code> for none.
	 */
	Class<?> converter() default Void.class;

	/**
	 * The name of the argument ("." for all arguments).
	 */
	String name();
}
