package com.rentatix.document.pkcs7;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.file.MagicFileNumberTest;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

/**
 * A PKCS#7 class document that contains a signature (CMS).
 */
public class PKCS7SignatureDocument extends PKCS7Document {

	/**
	 * The suffix for files with unknown content.
	 */
	protected static final String SUFFIX_UNKNOWN = "unknown"; //$NON-NLS-1$
	private CMSSignature pkcs7Signature;
	private ILocator signedContent;

	protected PKCS7SignatureDocument(IDocumentType documentType,
			ILocator locator, CMS content) {
		super(documentType, locator, content);
	}

	/**
	 * Create a read-only locator for the content embedded in an enveloping
	 * signature.
	 *
	 * @return an ILocator for the embedded content
	 */
	protected ILocator getEmbeddedLocator() {
		byte[] bytes = getPKCS7Signature().getSignedContent();
		// derive embedded suffix from signed content
		String embeddedSuffix = PKCS7Tools.getFileExtension(bytes);
		if (embeddedSuffix == null) {
			embeddedSuffix = MagicFileNumberTest.guessFileSuffix(bytes);
		}
		// The result uses the container's base name, so "contract.p7m" holding a PDF becomes
		// "contract.pdf"; content not known by its bytes takes the container's inner extension
		// ("invoice.xml.p7m" gives "invoice.xml"), else "txt" for text or "unknown".
		String fileName = getLocator().getLocalName();
		String baseName = FileTools.getBaseName(fileName);
		if (embeddedSuffix == null) {
			embeddedSuffix = FileTools.getExtension(fileName, null, null);
		}
		if (embeddedSuffix == null) {
			if (MagicFileNumberTest.isText(bytes)) {
				embeddedSuffix = "txt"; //$NON-NLS-1$
			} else {
				embeddedSuffix = SUFFIX_UNKNOWN;
			}
		}
		ILocator resultLocator = new ByteArrayLocator(bytes, baseName,
				embeddedSuffix);
		// Read-only, since the bytes belong to the signature and edits could not be saved back.
		resultLocator.setReadOnly();
		return resultLocator;
	}

	/**
	 * The CMSSignature instance for this document.
	 */
	public CMSSignature getPKCS7Signature() {
		// Created lazily once and cached for the lifetime of the document.
		if (pkcs7Signature == null) {
			pkcs7Signature = new CMSSignature(getImpl());
		}
		return pkcs7Signature;
	}

	/**
	 * If the signature is enveloping, the embedded content is returned. For
	 * detached signatures, the externally provided content will be returned.
	 *
	 * @return an ILocator for the signed content
	 */
	public ILocator getSignedContent() {
		// Only embedded content is cached here; for a detached signature it stays null unless
		// setSignedContent was called.
		if (signedContent == null) {
			if (hasEmbeddedContent()) {
				signedContent = getEmbeddedLocator();
			}
		}
		return signedContent;
	}

	/**
	 * True, if the signature is enveloping, false otherwise.
	 *
	 * @return True if the signature is enveloping.
	 */
	protected boolean hasEmbeddedContent() {
		CMSSignature container = getPKCS7Signature();
		return container.hasSignedContent();
	}

	/**
	 * Add some externally provided content to the signature (detached).
	 *
	 * @param signedContent
	 */
	public void setSignedContent(ILocator signedContent) {
		this.signedContent = signedContent;
	}

}
