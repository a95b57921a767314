package com.rentatix.document.pkcs7;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

/**
 * The PKCS#7 class document wraps documents that use the PKCS#7 (CMS)
 * encoding.
 */
public abstract class PKCS7Document extends CommonDocument<CMS> {

	protected PKCS7Document(IDocumentType documentType, ILocator locator,
			CMS content) {
		super(documentType, locator, content);
	}

	/**
	 * Widened to public so the save functor can clear the changed flag after writing.
	 */
	public void setChanged(boolean value) {
		super.setChanged(value);
	}

	/**
	 * Public so a save to a new target can rebind the document to the written locator.
	 */
	public void setLocator(ILocator locator) {
		super.setLocator(locator);
	}
}
