/*
 * Builds a CMS key-agreement recipient info for a recipient with an EC certificate. basicEncode
 * generates an ephemeral EC key pair on the curve of the certificate's public key, passes the
 * encoded ephemeral private key through the supplied encryptor, and hands the resulting bytes as
 * the secret to encodeKeyAgreeRecipientInfo. That method digests the secret into a key-encryption
 * key, wraps the CEK with the configured symmetric handler, and records the ephemeral public key,
 * the algorithm identifiers and the recipient's issuer and serial number. init sets up the
 * digester and CEK handler in the constructor; the setters can replace them before encoding.
 */
package de.obvara.security.method.cms.encryption;

import de.obvara.asn1.cms.EncryptedKey;
import de.obvara.asn1.cms.KeyAgreeRecipientIdentifier;
import de.obvara.asn1.cms.KeyAgreeRecipientInfo;
import de.obvara.asn1.cms.KeyEncryptionAlgorithmIdentifier;
import de.obvara.asn1.cms.OriginatorIdentifierOrKey;
import de.obvara.asn1.cms.OriginatorPublicKey;
import de.obvara.asn1.cms.RecipientEncryptedKey;
import de.obvara.asn1.cms.RecipientEncryptedKeys;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.crypt.IKeyEncryptedData;
import de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandler;
import de.obvara.security.app.crypt.symmetric.common.SymmetricCryptHandlerRegistry;
import de.obvara.security.app.crypt.symmetric.common.SymmetricEncryptorException;
import de.obvara.security.app.encryption.IEncryptor;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.ECKey;
import java.security.spec.ECParameterSpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

public class PKCS7RecipientInfoEncoderECDH extends CommonPKCS7RecipientInfoEncoder {

	/**
	 * Maps the OID of the digest used on the secret to the key-agreement OID written into the
	 * recipient info. A digest missing from this map gives a null OID in encodeKeyAgreeRecipientInfo.
	 */
	private static final Map<String, String> digestAlg2KeyAgreement = new HashMap<String, String>();
	static {
		// Keys and values are dotted OID strings, and lookup is an exact string match against the
		// output of DigestAlgorithm.lookupOID.
		digestAlg2KeyAgreement.put("1.3.14.3.2.26",
				"1.3.133.16.840.63.0.2");
		digestAlg2KeyAgreement.put("2.16.840.1.101.3.4.2.4",
				"1.3.132.1.11.0");
		digestAlg2KeyAgreement.put("2.16.840.1.101.3.4.2.1",
				"1.3.132.1.11.1");
		digestAlg2KeyAgreement.put("2.16.840.1.101.3.4.2.2",
				"1.3.132.1.11.2");
		digestAlg2KeyAgreement.put("2.16.840.1.101.3.4.2.3",
				"1.3.132.1.11.3");
	}

	/**
	 * Hashes the secret into the key-encryption key, and its algorithm also picks the
	 * key-agreement OID from digestAlg2KeyAgreement; init sets a SHA-256 digester.
	 */
	private IDigester digester;

	/**
	 * Wraps the CEK under the derived key; its key algorithm names the SecretKeySpec, and its
	 * result supplies the key-wrap OID.
	 */
	private ISymmetricCryptHandler cekEncryptor;

	public PKCS7RecipientInfoEncoderECDH() {
		super();
		// init runs here so the digester and handler exist before any encode; it throws
		// IllegalStateException when either cannot be created.
		init();
	}

	@Override
	protected RecipientInfo basicEncode(byte[] cek, IEncryptor encryptor)
			throws EncryptorException {
		try {
			// A non-EC certificate key raises IllegalArgumentException, which the generic catch
			// below turns into EncryptorException like any other failure in this block.
			ECParameterSpec domainParams = getDomainParameters(encryptor
					.getCertificate().getPublicKey());
			// create and encrypt the private key
			KeyPair ephemeralPair = generateKeyPair(domainParams);
			PublicKey originatorPublicKey = ephemeralPair.getPublic();
			// No KeyAgreement step runs in this method: the secret is whatever the encryptor
			// returns for the encoded ephemeral private key, read in full from its locator.
			IEncryptedData encryptedData = encryptor.encrypt(ephemeralPair
					.getPrivate().getEncoded());
			byte[] secret = LocatorTools.getBytes(encryptedData.getLocator());
			// now actually encode the key
			RecipientInfo recipientInfo = RecipientInfo.FACTORY.createNew();
			// The certificate is passed again so the recipient can be identified by issuer and
			// serial number.
			KeyAgreeRecipientInfo keyAgreeRecipientInfo = encodeKeyAgreeRecipientInfo(
					cek, secret, encryptor.getCertificate(),
					originatorPublicKey);
			recipientInfo.setKeyAgreeRecipientInfo(keyAgreeRecipientInfo);
			return recipientInfo;
		} catch (GeneralSecurityException e) {
			throw new EncryptorException(e);
		} catch (Exception e) {
			throw new EncryptorException(e);
		}
	}

	protected KeyAgreeRecipientInfo encodeKeyAgreeRecipientInfo(
			byte[] cek, byte[] secret, IX509PublicKeyCertificate certificate,
			PublicKey originatorPublicKey) throws EncryptorException {
		try {
			// The KEK length equals the digest length, 32 bytes with the default SHA-256 digester,
			// so the digester choice fixes the key size handed to the CEK handler.
			IDigest secretHash = getDigester().digest(secret);
			String secretHashOid = DigestAlgorithm.lookupOID(secretHash.getAlgorithmName());
			byte[] kek = secretHash.getBytes();
			ISymmetricCryptHandler cekEncryptor = getCekEncryptor();
			SecretKeySpec sharedSecret = new SecretKeySpec(kek, cekEncryptor.getKeyAlgorithm());
			IKeyEncryptedData encryptedCek = cekEncryptor.encrypt(cek, sharedSecret);
			KeyAgreeRecipientInfo keyAgreeRecipientInfo = KeyAgreeRecipientInfo.FACTORY
					.createNew();
			OriginatorIdentifierOrKey originator = OriginatorIdentifierOrKey.FACTORY
					.createNew();
			OriginatorPublicKey originatorKey = OriginatorPublicKey.FACTORY
					.createNew();
			// The originator algorithm identifier is the same fixed OID for every curve; the
			// ephemeral public key follows in its Java encoded form.
			originatorKey.setAlgorithm(AlgorithmIdentifier.create("1.2.840.10045.2.1"));
			originatorKey.setPublicKey(originatorPublicKey.getEncoded());
			originator.setOriginatorKey(originatorKey);
			keyAgreeRecipientInfo.setOriginator(originator);
			// A digest OID with no entry in the map yields null here, and that null goes straight
			// to KeyEncryptionAlgorithmIdentifier.create.
			String keyEncOid = digestAlg2KeyAgreement.get(secretHashOid);
			KeyEncryptionAlgorithmIdentifier keyEncAlgorithm = KeyEncryptionAlgorithmIdentifier.create(keyEncOid);
			// The key-wrap algorithm is taken from the handler's result rather than from the OID
			// used in init, and it is nested as the parameters of the key-encryption identifier.
			AlgorithmIdentifier keyWrapAlgorithm = AlgorithmIdentifier.create(encryptedCek.getAlgorithmOID());
			keyEncAlgorithm.setParameters(keyWrapAlgorithm);
			keyAgreeRecipientInfo.setKeyEncryptionAlgorithm(keyEncAlgorithm);
			RecipientEncryptedKeys recipientEncryptedKeys = RecipientEncryptedKeys.FACTORY
					.createNew();
			RecipientEncryptedKey recipientEncryptedKey = RecipientEncryptedKey.FACTORY
					.createNew();
			KeyAgreeRecipientIdentifier rid = KeyAgreeRecipientIdentifier.FACTORY.createNew();
			rid.setIssuerAndSerialNumber(encodeIssuerAndSerialNumber(certificate));
			recipientEncryptedKey.setRid(rid);
			// Exactly one recipient encrypted key is added, carrying the wrapped CEK bytes read
			// from the handler's locator.
			recipientEncryptedKey.setEncryptedKey(EncryptedKey
					.create(LocatorTools.getBytes(encryptedCek.getLocator())));
			recipientEncryptedKeys.add(recipientEncryptedKey);
			keyAgreeRecipientInfo.setRecipientEncryptedKeys(recipientEncryptedKeys);

			return keyAgreeRecipientInfo;

		} catch (SymmetricEncryptorException e) {
			// Only symmetric and I/O failures are converted here; other unchecked exceptions
			// propagate, and basicEncode wraps them.
			throw new EncryptorException(e);
		} catch (IOException e) {
			throw new EncryptorException(e);
		}
	}

	protected KeyPair generateKeyPair(ECParameterSpec domainParams)
			throws GeneralSecurityException {
		// The BC provider must be registered, or getInstance throws NoSuchProviderException, which
		// basicEncode wraps; each key pair gets a fresh SecureRandom.
		KeyPairGenerator keyGen = KeyPairGenerator.getInstance("EC", "BC");
		keyGen.initialize(domainParams, CryptoTools.createSecureRandom());
		return keyGen.generateKeyPair();
	}

	public ISymmetricCryptHandler getCekEncryptor() {
		return cekEncryptor;
	}

	public IDigester getDigester() {
		return digester;
	}

	protected ECParameterSpec getDomainParameters(Key key) {
		// Only keys implementing ECKey yield domain parameters; any other key type ends in
		// IllegalArgumentException.
		if (key instanceof ECKey) {
			return ((ECKey) key).getParams();
		}
		throw new IllegalArgumentException("Cannot extract domain params");
	}

	protected void init() {
		String oid = "2.16.840.1.101.3.4.1.41";
		// The handler is looked up by this fixed OID in the shared registry; null means no handler
		// is registered for it.
		cekEncryptor = SymmetricCryptHandlerRegistry.get().lookupHandler(oid);
		if (cekEncryptor == null) {
			throw new IllegalStateException(
					"Missing crypt support for algorithm "
							+ oid
							+ ". Please make sure the JEC Unlimited Strength Jurisdiction Policy Files are installed in the Java VM.");
		}
		try {
			digester = DigestTools.createDigester("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			// The checked exception is rethrown unchecked, so the constructor needs no throws
			// clause.
			throw new IllegalStateException(e);
		}
	}

	public void setCekEncryptor(ISymmetricCryptHandler cekEncryptor) {
		// Replaces the handler chosen by init; the next encode call uses it.
		this.cekEncryptor = cekEncryptor;
	}

	public void setDigester(IDigester digester) {
		// Replaces the SHA-256 digester; its algorithm must have an entry in
		// digestAlg2KeyAgreement to get a non-null key-agreement OID.
		this.digester = digester;
	}

}
