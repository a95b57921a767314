/*
 * Builds a CMS key-transport recipient info. basicEncode encrypts the CEK directly with the
 * recipient's encryptor. encodeKeyTransRecipientInfo then copies the ciphertext, the encryptor's
 * algorithm OID with any parameters, and the certificate's issuer and serial number into a
 * KeyTransRecipientInfo.
 */
package de.obvara.security.method.cms.encryption;

import de.obvara.asn1.cms.EncryptedKey;
import de.obvara.asn1.cms.KeyEncryptionAlgorithmIdentifier;
import de.obvara.asn1.cms.KeyTransRecipientInfo;
import de.obvara.asn1.cms.RecipientIdentifier;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.encryption.IEncryptor;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1Primitive;

public class PKCS7RecipientInfoEncoderRSA extends CommonPKCS7RecipientInfoEncoder {

	@Override
	protected RecipientInfo basicEncode(byte[] cek, IEncryptor encryptor)
			throws EncryptorException {
		try {
			// The encryptor applies its own key-transport algorithm, and its result carries the
			// OID and parameters used below.
			IEncryptedData encryptedData = encryptor.encrypt(cek);
			RecipientInfo recipientInfo = RecipientInfo.FACTORY.createNew();
			KeyTransRecipientInfo keyTransRecipientInfo = encodeKeyTransRecipientInfo(
					encryptedData, encryptor.getCertificate());
			recipientInfo.setKeyTransRecipientInfo(keyTransRecipientInfo);
			return recipientInfo;
		} catch (Exception e) {
			// Every exception is wrapped in a new EncryptorException, including an
			// EncryptorException thrown by the helpers.
			throw new EncryptorException(e);
		}
	}

	protected EncryptedKey encodeEncryptedKey(IEncryptedData encryptedData)
			throws EncryptorException {
		try {
			// The whole ciphertext is read from the locator into memory before it is wrapped.
			InputStream is = encryptedData.getLocator().getInputStream();
			byte[] bytes = StreamTools.toByteArray(is);
			return EncryptedKey.create(bytes);
		} catch (IOException e) {
			throw new EncryptorException(e);
		}
	}

	protected KeyTransRecipientInfo encodeKeyTransRecipientInfo(
			IEncryptedData encryptedData, IX509PublicKeyCertificate certificate)
			throws EncryptorException {
		KeyTransRecipientInfo keyTransRecipientInfo = KeyTransRecipientInfo.FACTORY
				.createNew();
		keyTransRecipientInfo.setEncryptedKey(encodeEncryptedKey(encryptedData));
		keyTransRecipientInfo
				.setKeyEncryptionAlgorithmIdentifier(KeyEncryptionAlgorithmIdentifier
						.create(encryptedData.getAlgorithmOID()));
		// Parameters are set only when the encryptor supplied them; otherwise the identifier
		// carries just the OID. The raw parameter bytes are parsed as ASN.1, and a parse failure
		// becomes EncryptorException.
		if (encryptedData.getAlgorithmParameters() != null) {
			ASN1Primitive params;
			try {
				params = ASN1Tools.create(encryptedData.getAlgorithmParameters());
			} catch (IOException e) {
				throw new EncryptorException(e);
			}
			keyTransRecipientInfo.getKeyEncryptionAlgorithmIdentifier()
					.setParameters(params);
		}
		RecipientIdentifier recipientIdentifier = RecipientIdentifier.FACTORY
				.createNew();
		// The recipient is identified by issuer and serial number through the inherited encoder.
		recipientIdentifier
				.setIssuerAndSerialNumber(encodeIssuerAndSerialNumber(certificate));
		keyTransRecipientInfo.setRecipientIdentifier(recipientIdentifier);
		return keyTransRecipientInfo;
	}

}
