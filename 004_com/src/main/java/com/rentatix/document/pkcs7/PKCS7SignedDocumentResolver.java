/*
 * Turns a PKCS#7 signature document into a signed document. The container is one already known for
 * the parent and locator, or a new one built from the document's cached CMSSignature. The signed
 * data is the embedded or previously set content, with the inherited lookup as a fallback. One
 * lazily created instance is shared.
 */
package com.rentatix.document.pkcs7;

import com.rentatix.security.app.validation.document.ExternallySignedDocumentResolver;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * Resolver for {@link PKCS7SignatureDocument} as signed document
 */
public class PKCS7SignedDocumentResolver extends
		ExternallySignedDocumentResolver<PKCS7SignatureDocument> {

	private static PKCS7SignedDocumentResolver Instance;

	public static PKCS7SignedDocumentResolver get() {
		if (Instance == null) {
			Instance = new PKCS7SignedDocumentResolver();
		}
		return Instance;
	}

	@Override
	protected ISignatureContainer createSignatureContainer(IDocument parent,
			PKCS7SignatureDocument document) throws IOException {
		ISignatureContainer sigContainer = CMSSignatureContainer
				.getSignatureContainer(parent, document.getLocator());
		if (sigContainer == null) {
			CMSSignatureContainer container = new CMSSignatureContainer(
					document.getPKCS7Signature());
			container.setLocator(document.getLocator());
			sigContainer = container;
		}
		return sigContainer;
	}

	@Override
	protected ILocator getSignedDataLocator(PKCS7SignatureDocument document)
			throws IOException {
		ILocator signedDataLocator = document.getSignedContent();
		// Null means the signature has no embedded content and none was set through
		// setSignedContent, so the superclass looks for the detached data.
		if (signedDataLocator == null) {
			signedDataLocator = super.getSignedDataLocator(document);
		}
		return signedDataLocator;
	}

}
