package com.rentatix.application.common;

import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;

/**
 * Access to the locator factory that turns the names the user gives in the application (files
 * and directories to open, save or import) into locators; the common {@link LocatorFactory}
 * until another one is set.
 */
public final class ApplicationLocatorFactory {

	/**
	 * Read and written only through the synchronized methods, under the class lock.
	 */
	private static ILocatorFactory ACTIVE;

	public static synchronized ILocatorFactory get() {
		if (ACTIVE == null) {
			// Checked on every call, so setting null brings back the common factory.
			return LocatorFactory.get();
		}
		return ACTIVE;
	}

	public static synchronized void set(ILocatorFactory factory) {
		ACTIVE = factory;
	}

	private ApplicationLocatorFactory() {
	}
}
