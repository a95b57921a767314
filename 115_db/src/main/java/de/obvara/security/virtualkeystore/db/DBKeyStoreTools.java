/*
 * Static helpers that build database entities (certificate, key, key reference, service
 * information) from security objects and turn them back. Certificate conversions go through the
 * ConverterRegistry, using the two converters that the static block registers when the class
 * loads. getDBCertificate and getX509Certificate therefore depend on that registration. Private
 * keys are wrapped and unwrapped only through the IPrivateKeyProtection passed in.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.Key;
import de.obvara.model.common.security.KeyRef;
import de.obvara.model.common.security.ServiceInformation;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IServiceType;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.core.IPrivateKeyResolver;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.hex.HexTools;

import jakarta.persistence.EntityManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

public final class DBKeyStoreTools {

	static {
		// The conversions between stored and X.509 certificates used here are registered once.
		ConverterRegistry.get().registerConverter(new DBKeyStoreCertificateToX509CertificateConverter());
		ConverterRegistry.get().registerConverter(new DBKeyStoreX509CertificateToCertificateConverter());
	}

	/**
	 * Copies the encoded form, issuer, subject and serial into a new entity that is not persisted
	 * here. A certificate without a subject gets an empty subject string. The subject key
	 * identifier is stored as hex only when CertificateTools finds one.
	 */
	public static Certificate createDBCertificate(IX509Certificate certificate)
			throws IOException, GeneralSecurityException {
		Certificate dbCertificate = new Certificate();
		dbCertificate.setCertificate(certificate.getEncoded());
		dbCertificate.setIssuer(certificate.getIssuerX500Principal().toString());
		X500Principal subject = certificate
				.getSubjectX500Principal();
		if (subject == null) {
			dbCertificate.setSubject("");
		} else {
			dbCertificate.setSubject(subject.toString());
		}
		dbCertificate.setSerial(certificate.getSerialNumber().toString());
		byte[] subjectKeyIdentifier = null;
		subjectKeyIdentifier = CertificateTools
				.getSubjectKeyIdentifier(certificate);
		if (subjectKeyIdentifier != null) {
			dbCertificate.setSubjectKeyIdentifier(HexTools
					.bytesToHexString(subjectKeyIdentifier));
		}
		return dbCertificate;
	}

	/**
	 * Without a password, the plain encoded key is stored and no encryption fields are set. With
	 * one, the key is wrapped, unwrapped again and compared byte for byte to the original. A
	 * protection scheme that cannot restore the key therefore fails here rather than on a later
	 * read.
	 */
	public static Key createDBKey(PrivateKey key, Secret password,
			IPrivateKeyProtection privateKeyProtection)
			throws GeneralSecurityException, IOException {
		Key dbKey = new Key();
		byte[] keyData = key.getEncoded();
		if (password != null) {
			IWrappedPrivateKey wrappedPrivateKey = privateKeyProtection.encrypt(
					key, password);
			PrivateKey decryptedPrivateKey = privateKeyProtection.decrypt(
					wrappedPrivateKey, password);
			// make sure the protected data maps back to the original key
			if (!Arrays.equals(key.getEncoded(), decryptedPrivateKey
					.getEncoded())) {
				throw new GeneralSecurityException("Error wrapping key!");
			}
			keyData = wrappedPrivateKey.getData();
			dbKey.setEncryptionAlgorithm(wrappedPrivateKey
					.getEncryptionAlgorithm());
			dbKey.setEncryptionAlgorithmParameters(wrappedPrivateKey
					.getEncryptionAlgorithmParameters());
		}
		dbKey.setKey(keyData);
		dbKey.setKeyAlgorithm(key.getAlgorithm());
		return dbKey;
	}

	public static KeyRef createDBKeyRef(String uri, Certificate dbCertificate) {
		KeyRef keyRef = new KeyRef();
		keyRef.setCertificate(dbCertificate);
		keyRef.setKeyUri(uri);
		return keyRef;
	}

	/**
	 * Builds the reference URI from the entity id, so the key needs an id first: id 42 gives
	 * "db:key:42".
	 */
	public static String createDBKeyRefUri(Key dbKey) {
		return "db:key:" + dbKey.getId();
	}

	public static ServiceInformation createDBServiceInformation(
			IServiceType serviceType, String name, Certificate dbCertificate) {
		ServiceInformation result = new ServiceInformation();
		result.setName(name);
		result.setType(serviceType.getUri());
		result.setCertificate(dbCertificate);
		return result;
	}

	/**
	 * Relies on the registered converter, which returns the entity attached to the certificate as
	 * an attribute rather than building a new one.
	 */
	public static Certificate getDBCertificate(IX509Certificate certificate)
			throws ConversionException {
		return ConverterRegistry.get().convert(certificate,
				Certificate.class);
	}

	/**
	 * Resolution is left to a URIResolver built on the reference's key URI, so the URI may point
	 * at the database or at a key store file.
	 */
	public static PrivateKey getPrivateKey(EntityManager entityManager,
			KeyRef keyRef, Secret password,
			IPrivateKeyProtection privateKeyProtection) throws IOException,
			GeneralSecurityException {
		String uri = keyRef.getKeyUri();
		IPrivateKeyResolver resolver = new URIResolver(entityManager,
				privateKeyProtection, uri);
		return resolver.getPrivateKey(password);
	}

	public static PrivateKey getPrivateKey(Key key, Secret password,
			IPrivateKeyProtection privateKeyProtection)
			throws GeneralSecurityException {
		byte[] keyData = key.getKey();
		// A missing key blob is reported as InvalidKeyException before the protection scheme is
		// asked to decrypt.
		if (keyData == null) {
			throw new InvalidKeyException("key data not available");
		}
		return privateKeyProtection.decrypt(
				new WrappedPrivateKey(keyData, key.getKeyAlgorithm(), key
						.getEncryptionAlgorithm(), key
						.getEncryptionAlgorithmParameters()), password);
	}

	public static IX509Certificate getX509Certificate(Certificate certificate)
			throws ConversionException {
		return ConverterRegistry.get().convert(certificate,
				IX509Certificate.class);
	}

	private DBKeyStoreTools() {
	}
}
