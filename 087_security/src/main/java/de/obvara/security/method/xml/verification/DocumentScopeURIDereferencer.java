/*
 * Resolves a signature reference only when it is a relative URI whose path names the signed
 * document, returning that document's bytes; every other reference yields null so that another
 * dereferencer can try it.
 */
package de.obvara.security.method.xml.verification;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;

/**
 * {@link URIDereferencer} allows access only to the
 * {@link ILocator} signedDocument and all possible application entries
 * contained.
 * 
 */
public class DocumentScopeURIDereferencer implements URIDereferencer {
	private ILocator signedDocument;

	public DocumentScopeURIDereferencer(ILocator signedDocument) {
		this.signedDocument = signedDocument;
	}

	@Override
	public Data dereference(URIReference uriReference, XMLCryptoContext context)
			throws URIReferenceException {
		if (uriReference == null) {
			throw new NullPointerException("URIReference cannot be null"); //$NON-NLS-1$
		}
		if (context == null) {
			throw new NullPointerException("XMLCryptoContext cannot be null"); //$NON-NLS-1$
		}

		URI uri = null;
		try {
			uri = new URI(uriReference.getURI());
		} catch (URISyntaxException e) {
			throw new URIReferenceException(
					"could not URL decode the uri: " + uriReference.getURI(), e); //$NON-NLS-1$
		}
		if (!uri.isAbsolute()) {
			String relativeUri = uri.getPath();
			if (signedDocument.getTypedName().equalsIgnoreCase(relativeUri)) {
				InputStream inputStream = null;
				try {
					inputStream = signedDocument.getInputStream();
				} catch (IOException e) {
					throw new URIReferenceException("I/O error: " //$NON-NLS-1$
									+ e.getMessage(), e);
				}
				// The stream is handed to the caller unread and is not closed here.
				return new OctetStreamData(inputStream, uri.toString(), null);
			}
		}
		return null;
	}
}
