package com.rentatix.application.browser;

import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.tools.attribute.Attribute;

/**
 * Access the browser attached to an application window.
 * 
 */
public class Browser {
	/**
	 * The attribute key under which the browser is stored on a window; get and set must share this
	 * one instance.
	 */
	protected static final Attribute ATTR_BROWSER = new Attribute("Browser");

	/**
	 * Access the browser of the application window.
	 * 
	 * @return The browser or null.
	 */
	public static IBrowser get(IApplicationWindow applicationWindow) {
		// Returns null when no browser was set; the cast fails if another type was stored under
		// this key.
		return (IBrowser) applicationWindow.getAttribute(ATTR_BROWSER);
	}

	/**
	 * Check if a browser is attached to the application window.
	 * 
	 * @return true if a browser is available.
	 */
	public static boolean isAvailable(IApplicationWindow applicationWindow) {
		return get(applicationWindow) != null;
	}

	/**
	 * attach a browser to the application window.
	 * 
	 * @param browser
	 *            The browser to set.
	 */
	public static void set(IBrowser browser, IApplicationWindow applicationWindow) {
		// Passing null replaces any attached browser, so isAvailable then reports false.
		applicationWindow.setAttribute(ATTR_BROWSER, browser);
	}

}
