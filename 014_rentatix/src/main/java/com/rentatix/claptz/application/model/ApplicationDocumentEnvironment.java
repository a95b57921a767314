/*
 * Registers itself as the global DocumentEnvironment when constructed, and reports as current the
 * document of the active window's subject, or null when that subject is missing or is not a
 * document processor.
 */
package com.rentatix.claptz.application.model;

import de.obvara.document.common.StandardDocumentEnvironment;
import de.obvara.document.model.DocumentEnvironment;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IDocumentProcessor;

public class ApplicationDocumentEnvironment extends StandardDocumentEnvironment {

	public ApplicationDocumentEnvironment() {
		super();
		DocumentEnvironment.set(this);
	}

	@Override
	public IDocument getCurrentDocument() {
		IApplicationSubject subject = ApplicationTools.getApplicationSubject();
		if (!(subject instanceof IDocumentProcessor)) {
			return null;
		}
		return ((IDocumentProcessor) subject).getDocument();
	}
}
