package com.rentatix.security.method.pkcs7.encryption;

import com.rentatix.security.app.encryption.DeviceBasedDocumentEncryptor;
import com.rentatix.security.document.signing.AttachmentLocatorStrategy;

import de.obvara.document.model.IDocument;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.cms.encryption.PKCS7EnvelopedDataEncoder;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;

import java.util.List;

/**
 * Encrypts the file of the document into a PKCS#7 envelope (CMS enveloped data) beside it
 * ("&lt;name&gt;.p7m", a new name if that exists) for the recipients that the stage encryptor
 * gives as its result; the result is the locator of the envelope.
 */
public class PKCS7DocumentEncryptor extends DeviceBasedDocumentEncryptor {

	public PKCS7DocumentEncryptor(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		// The stage encryptor's result must be a list of recipient certificates. Because of
		// erasure, a wrong element type fails only when the encoder uses it.
		List<IX509PublicKeyCertificate> recipients = (List<IX509PublicKeyCertificate>) getCekEncryptor()
				.getResult();
		// The target gets a fresh name, so encoding never writes into an existing file.
		ILocator target = createTargetLocator();
		PKCS7EnvelopedDataEncoder encoder = new PKCS7EnvelopedDataEncoder();
		encoder.setRecipients(recipients);
		encoder.encrypt(getDocument().getLocator(), target);
		// The result is the envelope's locator, not the document's.
		setResult(target);
		ok();
	}

	protected ILocator createTargetLocator() {
		// neither appended to nor overwriting an existing file: a new name instead
		AttachmentLocatorStrategy strategy = new AttachmentLocatorStrategy();
		strategy.setExtension("p7m"); //$NON-NLS-1$
		return strategy.createLocator(null, getDocument().getLocator());
	}
}
