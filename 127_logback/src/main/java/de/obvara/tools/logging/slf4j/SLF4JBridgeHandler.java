package de.obvara.tools.logging.slf4j;

/**
 * Routes java.util.logging records to SLF4J (using the jul-to-slf4j bridge).
 */
public class SLF4JBridgeHandler extends org.slf4j.bridge.SLF4JBridgeHandler {

	/**
	 * Add the bridge to the root logger of java.util.logging.
	 */
	public static void install() {
		// Each call adds another handler to the root logger, so records would be logged twice;
		// check isInstalled first.
		org.slf4j.bridge.SLF4JBridgeHandler.install();
	}

	/**
	 * <code>true</code> if the bridge is added to the root logger of java.util.logging.
	 */
	public static boolean isInstalled() {
		return org.slf4j.bridge.SLF4JBridgeHandler.isInstalled();
	}

	/**
	 * Remove all handlers from the root logger of java.util.logging, so that its records are not
	 * printed by the JDK handlers.
	 */
	public static void removeHandlersForRootLogger() {
		// Without this the JDK console handler also prints every record the bridge forwards.
		org.slf4j.bridge.SLF4JBridgeHandler.removeHandlersForRootLogger();
	}

	/**
	 * Remove the bridge from the root logger of java.util.logging.
	 */
	public static void uninstall() {
		org.slf4j.bridge.SLF4JBridgeHandler.uninstall();
	}

	/**
	 * The public no-argument constructor lets java.util.logging create the handler from its class
	 * name in a logging configuration.
	 */
	public SLF4JBridgeHandler() {
		super();
	}
}
