/*
 * Delegates a ServletContextListener to an instance created from the class named by the
 * "listener-class" context init parameter. contextInitialized loads the delegate and forwards the
 * event; contextDestroyed forwards only if a delegate exists. Each call is bracketed by
 * overridable hooks, with the after hook in a finally block.
 */
package de.obvara.servlet.common;

import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * A helper listener class that delegates to a listener implementation loaded
 * from the class named in the "listener-class" context init parameter.
 */
public abstract class ProxyListener implements ServletContextListener {

	private ServletContextListener listener;

	public void contextDestroyed(ServletContextEvent sce) {
		try {
			hookBeforeContextDestroyed(sce);
			// The null check lets shutdown proceed when loading failed during startup, because
			// listener is then still null.
			if (getListener() != null) {
				getListener().contextDestroyed(sce);
			}
		} finally {
			hookAfterContextDestroyed(sce);
		}
	}

	public void contextInitialized(ServletContextEvent sce) {
		try {
			// Loading happens on every contextInitialized call, replacing any earlier delegate.
			load(sce);
			hookBeforeContextInitialized(sce);
			getListener().contextInitialized(sce);
		} finally {
			hookAfterContextInitialized(sce);
		}
	}

	protected ClassLoader createClassLoader(ServletContextEvent sce) {
		return this.getClass().getClassLoader();
	}

	/**
	 * @return Returns the listener.
	 */
	public ServletContextListener getListener() {
		return listener;
	}

	protected void hookAfterContextDestroyed(ServletContextEvent sce) {
		// do nothing
	}

	protected void hookAfterContextInitialized(ServletContextEvent sce) {
		// do nothing
	}

	protected void hookBeforeContextDestroyed(ServletContextEvent sce) {
		// do nothing
	}

	protected void hookBeforeContextInitialized(ServletContextEvent sce) {
		// do nothing
	}

	protected void load(ServletContextEvent sce) {
		// Read from the servlet context's init parameters, not from a listener-specific config.
		String listenerClass = sce.getServletContext().getInitParameter(
				"listener-class");
		ClassLoader classLoader = createClassLoader(sce);
		try {
			listener = ObjectTools.createObject(
					listenerClass, ServletContextListener.class, classLoader);
		} catch (ObjectCreationException e) {
			// The listener interface allows no checked exceptions, so creation failures are
			// wrapped in an unchecked exception that names the class.
			throw new RuntimeException("error loading '" + listenerClass + "'",
					e);
		}
	}

}
