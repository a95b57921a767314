/*
 * Abstract base for documents whose implementation object is a parsed CMS structure. It passes
 * type, locator and CMS to the common base and declares setChanged and setLocator public, so
 * callers such as the save functor can rebind a document and clear its flag after writing.
 */
package de.obvara.document.type.pkcs7;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

public abstract class PKCS7Document extends CommonDocument<CMS> {

	protected PKCS7Document(IDocumentType type, ILocator locator, CMS cms) {
		super(type, locator, cms);
	}

	/**
	 * Overwrite as published API.
	 * 
	 * @see CommonDocument#setChanged(boolean)
	 */
	@Override
	public void setChanged(boolean changed) {
		super.setChanged(changed);
	}

	/**
	 * Overwrite as published API.
	 * 
	 * @see CommonDocument#setLocator(ILocator)
	 */
	@Override
	public void setLocator(ILocator newLocator) {
		super.setLocator(newLocator);
	}

}
