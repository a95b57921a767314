package de.obvara.spring.servlet;

import jakarta.servlet.ServletContext;

/**
 * The base class for a servlet {@class Registration} used for registrations of
 * filters and servlets to a web context.
 * 
 */
public abstract class Registration {

	/**
	 * Stored only; the subclasses shown use the instance, not this class.
	 */
	private Class clazz;

	private Object instance;

	/**
	 * Implemented by subclasses to configure registration to the web context.
	 * 
	 * @param sc
	 *            The servlet context.
	 */
	public void configure(ServletContext sc) {
	}

	public Class getClazz() {
		return clazz;
	}

	public Object getInstance() {
		return instance;
	}

	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}

	public void setInstance(Object instance) {
		this.instance = instance;
	}

}
