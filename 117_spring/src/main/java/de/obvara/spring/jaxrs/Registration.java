/*
 * Holds one component to register with JAX-RS, plus an optional priority. configure passes both to
 * the FeatureContext, or only the component when no priority was set.
 */
package de.obvara.spring.jaxrs;

import jakarta.ws.rs.core.FeatureContext;

public class Registration {

	private Object instance;

	private int priority = -1;

	public Registration() {
		super();
	}

	public Registration(Object instance) {
		super();
		this.instance = instance;
	}

	public void configure(FeatureContext context) {
		// The default of -1 means no priority; zero counts as a set priority.
		if (getPriority() >= 0) {
			context.register(getInstance(), getPriority());
		} else {
			context.register(getInstance());
		}
	}

	public Object getInstance() {
		return instance;
	}

	public int getPriority() {
		return priority;
	}

	public void setInstance(Object instance) {
		this.instance = instance;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

}
