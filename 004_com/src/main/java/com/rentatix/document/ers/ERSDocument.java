/*
 * Wraps an EvidenceRecord as a document with a type and locator, and makes the inherited
 * changed-flag and locator setters public so save code can update them.
 */
package com.rentatix.document.ers;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.method.ers.basic.EvidenceRecord;
import de.obvara.tools.locator.ILocator;

/**
 * The document class that represents an {@link EvidenceRecord}
 */
public class ERSDocument extends CommonDocument<EvidenceRecord> {

	protected ERSDocument(IDocumentType documentType, ILocator locator,
			EvidenceRecord content) {
		super(documentType, locator, content);
	}

	public void setChanged(boolean value) {
		super.setChanged(value);
	}

	public void setLocator(ILocator locator) {
		super.setLocator(locator);
	}
}
