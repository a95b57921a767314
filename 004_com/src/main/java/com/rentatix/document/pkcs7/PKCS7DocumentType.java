package com.rentatix.document.pkcs7;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.common.CommonDocumentType;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

/**
 * The document type for cms encoded signatures and encrypted data.
 */
public class PKCS7DocumentType extends CommonDocumentType<PKCS7Document, CMS> {

	public static final String BASE_TYPE = "PKCS#7"; //$NON-NLS-1$

	public static final String ID = "com.rentatix.document.pkcs7.PKCS7DocumentType"; //$NON-NLS-1$

	public static final IDocumentType INSTANCE = new PKCS7DocumentType();

	private final static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * A CMSSignature is unwrapped to its CMS; any other content leaves null and so produces no
	 * document.
	 */
	@Override
	protected PKCS7Document basicCreateFromImpl(ILocator locator, Object content) {
		CMS pkcs7Document = null;
		if (content instanceof CMS) {
			pkcs7Document = (CMS) content;
		}
		if (content instanceof CMSSignature) {
			pkcs7Document = ((CMSSignature) content).getCMS();
		}
		return createDocument(locator,pkcs7Document);
	}

	@SuppressWarnings("resource")
	@Override
	protected PKCS7Document basicCreateFromLocator(ILocator locator, IArgs args)
			throws IOException {
		return createDocument(locator, CMS.createFromLocator(locator));
	}

	/**
	 * New empty PKCS#7 documents are not supported; null is returned.
	 */
	@Override
	protected PKCS7SignatureDocument basicCreateNew(IArgs args) {
		return null;
	}

	/**
	 * Create the corresponding document with CMS document or return
	 * <code>null</code> for failure.
	 *
	 * @param locator the backing locator of the document
	 * @param cms the CMS structure to be encapsulated
	 */
	protected PKCS7Document createDocument(ILocator locator, CMS cms) {
		if (cms == null) {
			return null;
		}
		// The CMS content type picks the subclass; enveloped data gets an envelope document so
		// decryption can be offered.
		if (cms.isSignedData()) {
			return new PKCS7SignatureDocument(PKCS7DocumentType.this, locator, cms);
		} else if (cms.isEnvelopedData()) {
			return new PKCS7EnvelopeDocument(PKCS7DocumentType.this, locator, cms);
		} else {
			// fall back to a signature document
			return new PKCS7SignatureDocument(PKCS7DocumentType.this, locator,
					cms);
		}
	}

	protected String getBaseName(Object args) {
		return Msg.getString("PKCS7Document.BaseName"); //$NON-NLS-1$
	}

	protected String getBaseType(Object args) {
		return BASE_TYPE;
	}

	/**
	 * "p7s" is the default even though enveloped data usually uses "p7m".
	 */
	protected String getDefaultDefaultExtension() {
		return "p7s"; //$NON-NLS-1$
	}

	protected String getDefaultDefaultMimeType() {
		return "application/pkcs7-mime"; //$NON-NLS-1$
	}

	public String getLabel() {
		return BASE_TYPE;
	}

}
