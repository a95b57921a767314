/*
 * Turns one CMS RecipientInfo into the raw content-encryption key, leaving the decryption of key
 * material to an IDecryptor device. decode dispatches on the recipient kind. For key transport the
 * device decrypts the encrypted key directly. For key agreement the originator public key goes to
 * the device, the returned bytes are hashed into a key-encryption key, and the encrypted key is
 * unwrapped with a handler from the registry. The class has no fields, so one instance can serve
 * several recipients.
 */
package de.obvara.security.method.cms.decryption;

import de.obvara.asn1.cms.KeyAgreeRecipientInfo;
import de.obvara.asn1.cms.KeyTransRecipientInfo;
import de.obvara.asn1.cms.OriginatorIdentifierOrKey;
import de.obvara.asn1.cms.OriginatorPublicKey;
import de.obvara.asn1.cms.RecipientEncryptedKey;
import de.obvara.asn1.cms.RecipientEncryptedKeys;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.EncryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.KeyEncryptedData;
import de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandler;
import de.obvara.security.app.crypt.symmetric.common.SymmetricCryptHandlerRegistry;
import de.obvara.security.app.crypt.symmetric.common.SymmetricDecryptorException;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * A decoder for {@link RecipientInfo} instances.
 * 
 */
public class PKCS7RecipientInfoDecoder {

	/**
	 * Hands the originator key data to the device and reads every byte of the returned locator as
	 * the agreed secret; read failures keep their message.
	 */
	protected byte[] basicDecodeKeyAgree(EncryptedData encryptedData,
			IDecryptor device) throws SecurityApplicationException {
		try {
			IDecryptedData decryptedKey = device.decrypt(encryptedData);
			return LocatorTools.getBytes(decryptedKey.getLocator());
		} catch (IOException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Key transport and key agreement are the only kinds handled; KEK, password and other
	 * recipients end in an exception.
	 */
	public byte[] decode(RecipientInfo recipientInfo, IDecryptor device)
			throws SecurityApplicationException, IOException {
		if (recipientInfo.isKeyTransRecipientInfo()) {
			return decodeRecipientInfo(recipientInfo.getKeyTransRecipientInfo(), device);
		} else if (recipientInfo.isKeyAgreeRecipientInfo()) {
			return decodeRecipientInfo(recipientInfo.getKeyAgreeRecipientInfo(), device);
		} else {
			throw new SecurityApplicationException("RecipientInfo type not supported"); //$NON-NLS-1$
		}
	}

	/**
	 * Decde the {@link KeyAgreeRecipientInfo} structure.
	 * <p>
	 * Note that, at the moment, only 1 recipient is supported.
	 * 
	 * @param keyAgreeRecipientInfo
	 * @return The decoded key.
	 * @throws SecurityApplicationException
	 */
	protected byte[] decodeRecipientInfo(
			KeyAgreeRecipientInfo keyAgreeRecipientInfo, IDecryptor device)
			throws SecurityApplicationException {
		// Only key encryption algorithms whose OID begins with 1.3.132.1.11 are accepted; the same
		// OID later chooses the digest that turns the secret into the key-encryption key.
		if (!keyAgreeRecipientInfo.getKeyEncryptionAlgorithm().getAlgorithm()
				.startsWith("1.3.132.1.11")) { //$NON-NLS-1$
			throw new SecurityApplicationException("Unsupported algorithm: " //$NON-NLS-1$
					+ keyAgreeRecipientInfo.getKeyEncryptionAlgorithm()
							.getAlgorithm());
		}

		RecipientEncryptedKeys recipientEncryptedKeys = keyAgreeRecipientInfo
				.getRecipientEncryptedKeys();
		// An empty list is rejected here, since element 0 is read next.
		if (recipientEncryptedKeys.size() == 0) {
			throw new SecurityApplicationException(
					"No recipients."); //$NON-NLS-1$
		}
		// Only the first encrypted key is used; further entries are ignored even if one of them
		// names the device's certificate.
		RecipientEncryptedKey recipientEncryptedKey = recipientEncryptedKeys
				.get(0);
		// IOException, GeneralSecurityException and SymmetricDecryptorException from the steps
		// below are all rethrown as SecurityApplicationException.
		try {
			OriginatorIdentifierOrKey originatorIdentifierOrKey = keyAgreeRecipientInfo
					.getOriginator();
			EncryptedData ecdhInput = null;

			// Only an originator that carries its public key inline is accepted; the
			// issuer-and-serial and subject-key-identifier forms are rejected.
			if (originatorIdentifierOrKey.isOriginatorKey()) {
				OriginatorPublicKey originatorPublicKey = originatorIdentifierOrKey
						.getOriginatorKey();
				// The originator's public key bytes, tagged with that key's algorithm OID, form
				// the input the device is asked to decrypt.
				ecdhInput = new EncryptedData(new ByteArrayLocator(
						originatorPublicKey.getPublicKey(), "temp", "unknown"), //$NON-NLS-1$ //$NON-NLS-2$
						originatorPublicKey.getAlgorithm().getAlgorithm());
			} else if (originatorIdentifierOrKey.isIssuerAndSerialNumber()) {
				throw new SecurityApplicationException(
						"IssuerAndSerial not supported"); //$NON-NLS-1$
			} else if (originatorIdentifierOrKey.isSubjectKeyIdentifier()) {
				throw new SecurityApplicationException(
						"SubjectKeyIdentifier not supported"); //$NON-NLS-1$
			}
			byte[] secret = basicDecodeKeyAgree(ecdhInput, device);
			// The digest name is derived from the key encryption algorithm OID, and the digest of
			// the secret is the key-encryption key; a SHA-256 choice, for instance, gives a
			// 32-byte key.
			String digestAlgorithm = SignatureAlgorithm
					.getHashAlgorithmName(keyAgreeRecipientInfo
							.getKeyEncryptionAlgorithm().getAlgorithm());
			IDigester digester = DigestTools.createDigester(digestAlgorithm);
			byte[] kek = digester.digest(secret).getBytes();
			// The key encryption algorithm's parameters are themselves an AlgorithmIdentifier
			// naming the key wrap algorithm used for the encrypted key.
			AlgorithmIdentifier keyWrapAlgorithm = AlgorithmIdentifier.FACTORY
					.create(keyAgreeRecipientInfo.getKeyEncryptionAlgorithm()
							.getParameters());
			KeyEncryptedData encCek = new KeyEncryptedData(new ByteArrayLocator(
					recipientEncryptedKey.getEncryptedKey().getBytes(),
					"unknown.bytes"), keyWrapAlgorithm //$NON-NLS-1$
					.getAlgorithm(), kek);
			// The unwrap handler is found by the key wrap OID, and its result is the
			// content-encryption key.
			ISymmetricCryptHandler keyDecryptor = SymmetricCryptHandlerRegistry
					.get().lookupHandler(encCek.getAlgorithmOID());
			return keyDecryptor.decrypt(encCek);
		} catch (IOException e) {
			throw new de.obvara.security.app.SecurityApplicationException(e);
		} catch (GeneralSecurityException e) {
			throw new de.obvara.security.app.SecurityApplicationException(e);
		} catch (SymmetricDecryptorException e) {
			throw new de.obvara.security.app.SecurityApplicationException(e);
		}
	}

	/**
	 * Decde the {@link KeyTransRecipientInfo} structure.
	 * <p>
	 * The encrypted key is decrypted by the device.
	 * 
	 * @param keyTransRecipientInfo
	 * @return The decoded key.
	 * @throws SecurityApplicationException
	 */
	protected byte[] decodeRecipientInfo(
			KeyTransRecipientInfo keyTransRecipientInfo, IDecryptor device)
			throws SecurityApplicationException {
		// The encrypted key bytes and the key encryption algorithm OID, with its encoded
		// parameters, go to the device, whose decrypted output is read back in full as the key.
		ILocator keyLocator = new ByteArrayLocator(keyTransRecipientInfo
				.getEncryptedKey().getBytes(), "temp", "unknown"); //$NON-NLS-1$ //$NON-NLS-2$
		EncryptedData encryptedKey = new EncryptedData(keyLocator,
				keyTransRecipientInfo.getKeyEncryptionAlgorithmIdentifier()
						.getAlgorithm());
		try {
			encryptedKey.setAlgorithmParameters(keyTransRecipientInfo
					.getKeyEncryptionAlgorithmIdentifier().getParametersEncoded());
			IDecryptedData decryptedKey = device.decrypt(encryptedKey);
			return LocatorTools.getBytes(decryptedKey.getLocator());
		} catch (IOException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

}
