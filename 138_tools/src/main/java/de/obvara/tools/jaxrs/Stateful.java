package de.obvara.tools.jaxrs;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service operation that creates (producer) or uses (consumer) state kept on the
 * server node, so that a load balancer must route the consumers to the node of the producer.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Stateful {

	/**
	 * The part of an operation in stateful processing.
	 */
	public enum Role {
		/**
		 * Uses state created before.
		 */
		Consumer,
		/**
		 * Creates state.
		 */
		Producer
	}

	/**
	 * The part of the operation.
	 */
	Role role();
}
