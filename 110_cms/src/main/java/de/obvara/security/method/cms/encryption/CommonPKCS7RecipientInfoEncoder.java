package de.obvara.security.method.cms.encryption;

import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Name;
import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.encryption.IEncryptor;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * Builds the RecipientInfo that carries the content encryption key for one recipient certificate.
 */
abstract public class CommonPKCS7RecipientInfoEncoder {

	public static CommonPKCS7RecipientInfoEncoder create(
			IX509PublicKeyCertificate recipientCertificate) {
		// Keys whose algorithm PpkTools reports as ECDSA get the ECDH encoder; every other key,
		// whatever its type, falls back to RSA.
		if (PpkTools.isSignatureAlgorithmECDSA(recipientCertificate.getPublicKey().getAlgorithm())) {
			return new PKCS7RecipientInfoEncoderECDH();
		}
		return new PKCS7RecipientInfoEncoderRSA();
	}

	protected CommonPKCS7RecipientInfoEncoder() {
		super();
	}

	/**
	 * Encode the secret key for the recipient using the given encryptor.
	 */
	protected abstract RecipientInfo basicEncode(byte[] key, IEncryptor encryptor)
			throws EncryptorException;

	/**
	 * Convenience method.
	 * 
	 * 
	 * @param key
	 *            The bytes of the secret key.
	 * @param certificate
	 *            The certificate of the recipient to encrypt the data for.
	 * @param encryptorArgs
	 *            Arguments to be used when creating the encryptor for
	 *            {@link RecipientInfo}.
	 * 
	 * @return The ASN.1 {@link RecipientInfo} data structure.
	 * 
	 * @exception EncryptorException
	 */
	public RecipientInfo encode(byte[] key, IX509PublicKeyCertificate certificate,
			IArgs encryptorArgs) throws EncryptorException {
		try {
			IDevice device = DeviceTools.detectDevice(certificate);
			// Copied so that adding the identifier does not change the caller's arguments, which
			// are reused for every recipient.
			encryptorArgs = encryptorArgs.copy();
			// The encryptor is chosen by the recipient certificate on the detected device.
			encryptorArgs.put("encryptorIdentifier", certificate);
			IEncryptor encryptor = (IEncryptor) device.createApplication(
					IEncryptor.class.getName(), encryptorArgs);
			try {
				return basicEncode(key, encryptor);
			}finally{
				// The encryptor is disposed even when basicEncode fails, so each recipient's
				// encryptor never outlives its call.
				encryptor.dispose();
			}
		}
		catch (ObjectCreationException e) {
			throw new EncryptorException(e);
		}
	}

	protected IssuerAndSerialNumber encodeIssuerAndSerialNumber(
			IX509PublicKeyCertificate certificate) throws EncryptorException {
		Name issuerName;
		try {
			// The issuer is rebuilt from its DER encoding so it matches the certificate byte for
			// byte.
			issuerName = Name.FACTORY.create(ASN1Tools.create(certificate.getIssuerX500Principal()
					.getEncoded()));
		}
		catch (IOException e) {
			throw new EncryptorException(e);
		}
		CertificateSerialNumber serialNumber = CertificateSerialNumber
				.create(certificate.getSerialNumber());
		return IssuerAndSerialNumber.create(issuerName, serialNumber);
	}
	
}
