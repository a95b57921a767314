/*
 * Singleton resolver linking a PKCS#7 signature document to the document it signs, on top of
 * ExternallySignedDocumentResolver. It supplies the signature container, preferring one
 * CMSSignatureContainer returns for the signed document and signature locator. It also supplies
 * the signed content locator, preferring content embedded in the signature over the base class
 * lookup.
 */
package de.obvara.document.type.pkcs7;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.processor.validation.ExternallySignedDocumentResolver;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

@SingletonClass
public class PKCS7SignedDocumentResolver extends
		ExternallySignedDocumentResolver<PKCS7SignatureDocument> {

	/**
	 * Created once at class load; get() returns this same instance on every call.
	 */
	private static final PKCS7SignedDocumentResolver Instance = new PKCS7SignedDocumentResolver();

	public static PKCS7SignedDocumentResolver get() {
		return Instance;
	}

	@Override
	protected ISignatureContainer createSignatureContainer(
			IDocument signedDataDoc, PKCS7SignatureDocument signatureDocument)
			throws IOException {
		ISignatureContainer container = CMSSignatureContainer
				.getSignatureContainer(signedDataDoc,
						signatureDocument.getLocator());
		if (container == null) {
			// no known container, create one from the signature document itself
			CMSSignatureContainer p7Container = new CMSSignatureContainer(
					signatureDocument.getCMSSignature());
			// The new container is given the signature document's locator, so it refers to the
			// same file as that document.
			p7Container.setLocator(signatureDocument.getLocator());
			container = p7Container;
		}
		return container;
	}

	@Override
	protected ILocator getSignedContentLocator(
			PKCS7SignatureDocument signatureDocument) throws IOException {
		ILocator result = signatureDocument.getSignedContentLocator();
		// Null means the signature has no embedded content and no locator was set on the document,
		// so the base class search for external content is used.
		if (result == null) {
			result = super.getSignedContentLocator(signatureDocument);
		}
		return result;
	}

}
