/*
 * Document for CMS enveloped data; it adds nothing to the base and gives the envelope extractor a
 * type of its own.
 */
package de.obvara.document.type.pkcs7;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

public class PKCS7EnvelopeDocument extends PKCS7Document {

	public PKCS7EnvelopeDocument(IDocumentType type, ILocator locator, CMS cms) {
		super(type, locator, cms);
	}

}
