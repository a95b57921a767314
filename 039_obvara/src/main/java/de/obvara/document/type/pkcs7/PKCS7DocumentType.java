/*
 * Describes the PKCS#7 document type and builds its documents either from a locator, by parsing
 * CMS from it, or from an existing CMS or CMSSignature object. Both paths end in createDocument,
 * which picks the document class from the CMS content type. basicCreateNew returns null, so no
 * empty document is built from arguments.
 */
package de.obvara.document.type.pkcs7;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.common.CommonDocumentType;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

public class PKCS7DocumentType extends
		CommonDocumentType<PKCS7Document, CMS> {

	public static final String BASE_TYPE = "PKCS#7";

	public static final String ID = PKCS7DocumentType.class.getName();

	public static final IDocumentType INSTANCE = new PKCS7DocumentType();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected PKCS7Document basicCreateFromImpl(ILocator locator, Object impl) {
		CMS cms = null;
		if (impl instanceof CMS) {
			cms = (CMS) impl;
		}
		if (impl instanceof CMSSignature) {
			cms = ((CMSSignature) impl).getCMS();
		}
		// An impl that is neither CMS nor CMSSignature leaves cms null here, and createDocument
		// then returns null rather than throwing.
		return createDocument(locator, cms);
	}

	@Override
	protected PKCS7Document basicCreateFromLocator(ILocator locator, IArgs args)
			throws IOException {
		// Parse errors from CMS.createFromLocator reach the caller as IOException.
		return createDocument(locator, CMS.createFromLocator(locator));
	}

	@Override
	protected PKCS7SignatureDocument basicCreateNew(IArgs args) {
		return null;
	}

	protected PKCS7Document createDocument(ILocator locator, CMS cms) {
		// A null CMS gives no document; signed data and any unrecognised content type both become
		// signature documents, and only enveloped data becomes an envelope document.
		if (cms == null) {
			return null;
		}
		if (cms.isSignedData()) {
			return new PKCS7SignatureDocument(this, locator, cms);
		}
		if (cms.isEnvelopedData()) {
			return new PKCS7EnvelopeDocument(this, locator, cms);
		}
		// treat unknown content as signature document
		return new PKCS7SignatureDocument(this, locator, cms);
	}

	@Override
	protected String getBaseName(Object impl) {
		return Msg.getString("PKCS7Document.BaseName"); //$NON-NLS-1$
	}

	@Override
	protected String getBaseType(Object impl) {
		return BASE_TYPE;
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "p7s";
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/pkcs7-mime";
	}

	@Override
	public String getLabel() {
		return BASE_TYPE;
	}

}
