package de.obvara.document.common;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentEnvironment;
import de.obvara.document.model.IDocumentType;

/**
 * Standard implementation of {@link IDocumentEnvironment}.
 */
public class StandardDocumentEnvironment implements IDocumentEnvironment {

	private IDocumentType<?, ?> defaultDocumentType;

	private IDocument currentDocument;

	/**
	 * Construct a new DocumentEnvironment.
	 */
	public StandardDocumentEnvironment() {
		super();
	}

	/**
	 * @see IDocumentEnvironment#getCurrentDocument()
	 * @return Returns the currentDocument.
	 */
	public IDocument getCurrentDocument() {
		return currentDocument;
	}

	/**
	 * @see IDocumentEnvironment#getDefaultDocumentType()
	 * @return Returns the defaultDocumentType.
	 */
	public IDocumentType<?, ?> getDefaultDocumentType() {
		// With no explicit default, the type is looked up by a fixed id on every call and nothing
		// is cached, so it may be null if that id is not registered.
		if (defaultDocumentType == null) {
			String documentType = "com.rentatix.document.unknown.UnknownDocumentType";
			return DocumentOutlet.get().lookupDocumentType(documentType);
		}
		return defaultDocumentType;
	}

	/**
	 * @param currentDocument
	 *            The currentDocument to set.
	 */
	public void setCurrentDocument(IDocument currentDocument) {
		this.currentDocument = currentDocument;
	}

	/**
	 * @param defaultDocumentType
	 *            The defaultDocumentType to set.
	 */
	public void setDefaultDocumentType(IDocumentType<?, ?> defaultDocumentType) {
		// Passing null restores the lookup fallback in the getter.
		this.defaultDocumentType = defaultDocumentType;
	}

}
