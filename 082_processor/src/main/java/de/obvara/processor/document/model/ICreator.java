package de.obvara.processor.document.model;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;

/**
 * A ICreator is a {@link IProcessor} that is able to create an {@link IDocument}
 */
public interface ICreator extends IProcessor {

	/**
	 * This uses the same key string as ILoader and ISaver, so one argument serves all three.
	 */
	public static final String ARG_LOCATORRECENTCONTEXT = "locatorRecentContext";

	/**
	 * Return the document being created
	 */
	public IDocument getDocument();
}
