/*
 * A PKCS#7 document holding CMS enveloped data; it adds nothing to its parent's constructor.
 */
package com.rentatix.document.pkcs7;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

public class PKCS7EnvelopeDocument extends PKCS7Document {

	public PKCS7EnvelopeDocument(IDocumentType documentType, ILocator locator,
			CMS content) {
		super(documentType, locator, content);
	}
}
