/*
 * Builds an EnvelopedData CMS object. The source is encrypted with a symmetric handler under a
 * content encryption key, and that key is then encoded once per recipient certificate into a
 * RecipientInfo. Settings sit in mutable fields with lazy defaults, so recipients, key, handler,
 * content type and encryptor arguments must be set before process runs. The recipient encoder
 * follows the certificate's key algorithm: ECDH for ECDSA keys, RSA otherwise.
 */
package de.obvara.security.method.cms.encryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.ContentEncryptionAlgorithmIdentifier;
import de.obvara.asn1.cms.ContentType;
import de.obvara.asn1.cms.EncryptedContent;
import de.obvara.asn1.cms.EncryptedContentInfo;
import de.obvara.asn1.cms.EnvelopedData;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.cms.RecipientInfos;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.app.crypt.IKeyEncryptedData;
import de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandler;
import de.obvara.security.app.crypt.symmetric.common.SymmetricCryptHandlerRegistry;
import de.obvara.security.app.crypt.symmetric.common.SymmetricEncryptorException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.crypto.SecretKey;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

public class PKCS7EnvelopedDataEncoder extends CommonPKCS7Encoder {
	/**
	 * Static, so a recipient can be encoded without an encoder instance; the certificate alone
	 * selects the encoder subclass.
	 */
	static public RecipientInfo encodeRecipient(byte[] key, IX509PublicKeyCertificate certificate,
			IArgs cekEncryptorArgs) throws EncryptorException {
		CommonPKCS7RecipientInfoEncoder recipientInfoEncoder = CommonPKCS7RecipientInfoEncoder.create(certificate);
		return recipientInfoEncoder.encode(key, certificate, cekEncryptorArgs);
	}

	private List<IX509PublicKeyCertificate> recipients;

	private ASN1ObjectIdentifier contentType;

	private ISymmetricCryptHandler dataEncryptor;

	private SecretKey contentEncryptionKey;

	private IArgs cekEncryptorArgs;

	public PKCS7EnvelopedDataEncoder() {
		super();
	}

	public IArgs getCekEncryptorArgs() {
		// Created on first access, so every recipient gets the same instance; the recipient
		// encoder copies it before adding the certificate.
		if (cekEncryptorArgs == null) {
			cekEncryptorArgs = Args.create();
		}
		return cekEncryptorArgs;
	}

	public SecretKey getContentEncryptionKey() {
		return contentEncryptionKey;
	}

	public ASN1ObjectIdentifier getContentType() {
		if (contentType == null) {
			contentType = CMSObjectIdentifiers.data;
		}
		return contentType;
	}

	public ISymmetricCryptHandler getDataEncryptor() {
		// Without an explicit handler, one is looked up in the registry by a fixed identifier and
		// cached in the field.
		if (dataEncryptor == null) {
			dataEncryptor = SymmetricCryptHandlerRegistry.get()
					.lookupHandler("2.16.840.1.101.3.4.1.2");
		}
		return dataEncryptor;
	}

	public List<IX509PublicKeyCertificate> getRecipients() {
		if (recipients == null) {
			// An unset list gives an envelope with no RecipientInfo entries.
			recipients = Collections.EMPTY_LIST;
		}
		return recipients;
	}

	@Override
	public CMS process(ILocator source) throws EncryptorException {
		IKeyEncryptedData encryptedData = null;
		try {
			byte[] data = LocatorTools.getBytes(source);
			// A preset key is reused on every call; otherwise a fresh key is generated per call
			// and not stored back.
			SecretKey cek = getContentEncryptionKey();
			if (cek == null) {
				cek = getDataEncryptor().generateKey();
			}
			encryptedData = getDataEncryptor().encrypt(data,
					cek);
		}
		catch (SymmetricEncryptorException e) {
			throw new EncryptorException(e);
		}
		catch (IOException e) {
			throw new EncryptorException(e);
		}
		EncryptedContentInfo encryptedContentInfo = EncryptedContentInfo.FACTORY
				.createNew();
		encryptedContentInfo.setContentType(ContentType.FACTORY
				.create(getContentType()));

		ContentEncryptionAlgorithmIdentifier algIdentifier = ContentEncryptionAlgorithmIdentifier
				.create(encryptedData.getAlgorithmOID());
		// Parameters the handler reports are parsed from their encoded bytes into ASN.1; without
		// them the identifier holds the OID alone.
		if (encryptedData.getAlgorithmParameters() != null) {
			try {
				algIdentifier.setParameters(ASN1Tools.create(encryptedData.getAlgorithmParameters()));
			}
			catch (IOException e) {
				throw new EncryptorException(e);
			}
		}
		encryptedContentInfo.setContentEncryptionAlgorithmIdentifier(algIdentifier);
		try {
			byte[] bytes = LocatorTools.getBytes(encryptedData
					.getLocator());
			encryptedContentInfo.setEncryptedContent(EncryptedContent
					.create(bytes));
		}
		catch (IOException e) {
			throw new EncryptorException(e);
		}

		CMS cms = CMS.FACTORY.createNew();
		EnvelopedData data = EnvelopedData.FACTORY.createNew();
		data.setEncryptedContentInfo(encryptedContentInfo);

		RecipientInfos recipientInfos = RecipientInfos.FACTORY.createNew();
		for (IX509PublicKeyCertificate recipient : getRecipients()) {
			// Key bytes come from the encryption result, so each recipient wraps the key that
			// produced this ciphertext; one failing recipient aborts the whole call.
			RecipientInfo recipientInfo = encodeRecipient(encryptedData.getKey(),
					recipient, getCekEncryptorArgs());
			recipientInfos.add(recipientInfo);
		}
		data.setRecipientInfos(recipientInfos);
		data.setVersion(Version.create(0));

		cms.setEnvelopedData(data);
		return cms;
	}

	public void setCekEncryptorArgs(IArgs cekEncryptorArgs) {
		this.cekEncryptorArgs = cekEncryptorArgs;
	}

	public void setContentEncryptionKey(SecretKey contentEncryptionKey) {
		this.contentEncryptionKey = contentEncryptionKey;
	}

	public void setContentType(ASN1ObjectIdentifier contentType) {
		this.contentType = contentType;
	}

	public void setDataEncryptor(ISymmetricCryptHandler dataEncryptor) {
		this.dataEncryptor = dataEncryptor;
	}

	public void setRecipients(List<IX509PublicKeyCertificate> recipients) {
		this.recipients = recipients;
	}

}
