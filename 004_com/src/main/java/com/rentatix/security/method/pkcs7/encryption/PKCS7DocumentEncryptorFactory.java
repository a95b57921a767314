package com.rentatix.security.method.pkcs7.encryption;

import com.rentatix.security.app.encryption.DeviceBasedDocumentEncryptor;
import com.rentatix.security.app.encryption.DeviceBasedDocumentEncryptorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

/**
 * A factory for the creation of PKCS7DocumentEncryptor objects; documents of every type are
 * accepted.
 */
public class PKCS7DocumentEncryptorFactory extends DeviceBasedDocumentEncryptorFactory {

	public static final String ID = PKCS7DocumentEncryptorFactory.class.getName();

	public PKCS7DocumentEncryptorFactory() {
	}

	@Override
	protected DeviceBasedDocumentEncryptor basicCreateEncryptor(IDocument document, IArgs args) {
		// Every document gets the same encryptor. Recipients come at run time from the stage
		// encryptor's result, not from args.
		return new PKCS7DocumentEncryptor(this, document);
	}
}
