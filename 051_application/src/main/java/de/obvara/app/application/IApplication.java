package de.obvara.app.application;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An application that can be installed as an instance.
 */
public interface IApplication {

	/**
	 * The bean role of the application instance(s).
	 */
	public static final String BEAN_ROLE_APPLICATION = "application";

	/**
	 * A stateful bean that responds to lifecycle events.
	 */
	public final String BEAN_ROLE_LIFECYCLE = "application.lifecycle";

	/**
	 * An optional welcome page.
	 */
	public final String BEAN_ROLE_WELCOME = "application.welcome";

	/**
	 * Use on the implementing {@link Class} to express that this is the
	 * application to start by default when more than one candidate is
	 * registered.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface Default {
	}

}
