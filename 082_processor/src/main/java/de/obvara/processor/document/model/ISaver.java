package de.obvara.processor.document.model;

import de.obvara.tools.locator.ILocator;

/**
 * An ISaver is a {@link IDocumentProcessor} that is able to save an document to
 * a {@link ILocator}.
 */
public interface ISaver extends IDocumentProcessor {

	static public final String ARG_DIRECTORY = "directory";

	public static final String ARG_LOCATOR = "locator";

	/**
	 * The key for a save-as request, as opposed to saving to the current locator.
	 */
	public static final String ARG_SAVEAS = "saveAs";

	public static final String ARG_LOCATORRECENTCONTEXT = "locatorRecentContext";

	public static final String ARG_LOCATORAPPLICATIONCONTEXT = "locatorApplicationContext";

	public static final String ARG_EXTENSION = "extension";

	public static final String ARG_FALLBACKDIRECTORY = "fallbackDirectory";

	/**
	 * Return the {@link ILocator} that is result of the save.
	 */
	public ILocator getLocator();
}
