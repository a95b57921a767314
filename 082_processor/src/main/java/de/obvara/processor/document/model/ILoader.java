package de.obvara.processor.document.model;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;

/**
 * A ILoader is a {@link IProcessor} that is able to create an {@link IDocument}
 * based on a {@link ILocator}
 */
public interface ILoader extends IProcessor {

	/**
	 * Every argument key below is a literal name looked up in the processor's IArgs.
	 */
	public static final String ARG_FALLBACKDIRECTORY = "fallbackDirectory";

	public static final String ARG_DIRECTORY = "directory";

	public static final String ARG_EXTENSION = "extension";

	public static final String ARG_LOCATOR = "locator";

	public static final String ARG_LOCATORAPPLICATIONCONTEXT = "locatorApplicationContext";

	public static final String ARG_LOCATORRECENTCONTEXT = "locatorRecentContext";

	public static final String ARG_READONLY = "readOnly";

	public static final String ARG_SILENT = "silent";

	/**
	 * The result key shares its string with ARG_LOCATOR.
	 */
	public static final String RESULT_LOCATOR = "locator";

	/**
	 * Return the {@link IDocument} that was created during loading.
	 */
	public IDocument getDocument();

}
