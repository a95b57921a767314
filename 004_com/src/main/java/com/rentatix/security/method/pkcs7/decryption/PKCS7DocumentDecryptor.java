/*
 * Decrypts a PKCS#7 enveloped-data document into a target locator, using the decryptor held by the
 * base class, which PKCS7DocumentDecryptorFactory sets. The decoder reads from getDocument()'s
 * locator rather than from the document parameter, and the result simply wraps the target locator.
 * Type guessing prefers the PKCS#7 file extension and otherwise defers to the base class.
 */
package com.rentatix.security.method.pkcs7.decryption;

import com.rentatix.document.pkcs7.PKCS7Tools;
import com.rentatix.security.app.decryption.DeviceBasedDocumentDecryptor;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.crypt.DecryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.method.cms.decryption.PKCS7EnvelopedDataDecoder;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

public class PKCS7DocumentDecryptor extends DeviceBasedDocumentDecryptor {

	public PKCS7DocumentDecryptor(IFactory factory, IDocument _document) {
		super(factory, _document);
	}

	@Override
   protected IDecryptedData decrypt(IDocument document, ILocator targetLoc)
			throws Exception {
		PKCS7EnvelopedDataDecoder _decoder = new PKCS7EnvelopedDataDecoder();
		_decoder.setDecryptor(getDecryptor());
		_decoder.decrypt(getDocument().getLocator(), targetLoc);
		return new DecryptedData(targetLoc);
	}

	@Override
	protected String guessLocatorType(ILocator locator) throws IOException {
		String fileExtension = PKCS7Tools.getFileExtension(locator);
		// A null extension means PKCS7Tools recognised none, and only then does the base class
		// decide.
		if (fileExtension != null) {
			return fileExtension;
		} else {
			return super.guessLocatorType(locator);
		}
	}
}
