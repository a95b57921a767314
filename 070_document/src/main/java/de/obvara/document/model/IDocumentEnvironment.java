package de.obvara.document.model;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.tools.locator.ILocatorFactory;

/**
 * The document context of the running program: the current document, the type for unknown
 * documents and the locator factory for document names.
 */
public interface IDocumentEnvironment {

	/**
	 * @return The document the user currently works on, or null.
	 */
	public IDocument getCurrentDocument();

	/**
	 * @return The type used when no type is known for a document.
	 */
	public IDocumentType<?, ?> getDefaultDocumentType();

	/**
	 * @return The factory that creates locators from document names.
	 */
	public default ILocatorFactory getLocatorFactory() {
		// Delegates to the global factory, so an environment that does not override this follows
		// DocumentLocatorFactory.set.
		return DocumentLocatorFactory.get();
	}

}
