package de.obvara.tools.documentation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the specification (standard) that a class or constant stands for or implements.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD, ElementType.METHOD })
public @interface Specification {

	/**
	 * What the specification is about.
	 */
	String description() default "";

	/**
	 * The family of specifications of the organization (e.g. "ESI").
	 */
	String family() default "";

	/**
	 * Where the specification can be found.
	 */
	String link() default "";

	/**
	 * The organization that publishes the specification (e.g. "ETSI").
	 */
	String organization() default "";

	/**
	 * The title or number of the specification.
	 */
	String title() default "";
}
