/*
 * Wraps a CMS structure as a document of the RFC3161 type and adds nothing to the PKCS7Document
 * base it extends.
 */
package com.rentatix.document.rfc3161;

import com.rentatix.document.pkcs7.PKCS7Document;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

public class RFC3161Document extends PKCS7Document {
	protected RFC3161Document(IDocumentType type, ILocator locator, CMS impl) {
		super(type, locator, impl);
	}
}
