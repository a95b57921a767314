package com.rentatix.security.document.decryption.ui;

import com.rentatix.claptz.common.document.wizard.CommonDocumentWizardFactory;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

/**
 * Base of factories creating decryption wizards for a document.
 */
public abstract class CommonDocumentDecryptorWizardFactory extends CommonDocumentWizardFactory {

	protected CommonDocumentDecryptorWizardFactory() {
		super();
	}

	/**
	 * The document to decrypt, given in the "document" argument.
	 */
	protected IDocument getDocument(IArgs args) {
		// Returns null when the argument is missing. Any non-document value there makes the cast
		// throw ClassCastException.
		return (IDocument) args.get("document", null); //$NON-NLS-1$
	}
}
