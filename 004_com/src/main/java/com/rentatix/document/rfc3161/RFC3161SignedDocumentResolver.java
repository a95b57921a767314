/*
 * Supplies the signature container used when an RFC3161 document is validated. It first asks
 * CMSSignatureContainer for a container tied to the parent document and this document's locator.
 * If none is found, it treats the document's CMS as a time-stamp token and wraps it in a
 * TimestampTokenContainer with the same locator.
 */
package com.rentatix.document.rfc3161;

import com.rentatix.security.app.validation.document.ExternallySignedDocumentResolver;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.model.IDocument;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.method.cms.timestamp.TimestampTokenContainer;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;

public class RFC3161SignedDocumentResolver extends
		ExternallySignedDocumentResolver<RFC3161Document> {

	/**
	 * Created on the first call to get and reused after that.
	 */
	private static RFC3161SignedDocumentResolver Instance;
	
	public static RFC3161SignedDocumentResolver get() {
		if (Instance == null) {
			Instance = new RFC3161SignedDocumentResolver();
		}
		return Instance;
	}
	
	@Override
	protected ISignatureContainer createSignatureContainer(
			IDocument parentDocument, RFC3161Document document)
			throws IOException {
		ISignatureContainer result = CMSSignatureContainer.getSignatureContainer(parentDocument, document.getLocator());
		if(result != null){
			return result;
		}
		else{
			// The token and the container are built from the same CMS, and the locator is copied
			// so the container refers to the document's source.
			ITimestampToken tt = TimestampToken.create(document.getImpl());
			TimestampTokenContainer container = new TimestampTokenContainer(document.getImpl(), tt);
			container.setLocator(document.getLocator());
			result = container;
		}
		return result;
	}

}
