package de.obvara.security.certificate.creation;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * This interface defines a way to sign data visible to a
 * {@link X509PublicKeyCertifier} using the algorithm given.
 * <p>
 * The way the data is signed is not defined but an implementation may choose to
 * hash the data or sign directly. I.e. it is valid if an implementation wraps a
 * third party CMS signing module.
 * 
 */
public interface ICertificateSigner {

	/**
	 * Provide a set of certificates for a signing certificate.
	 * <p>
	 * Returning <code>null</code> or an empty array means indicate that no
	 * certificate may be returned.
	 * 
	 * @return A set of certificates
	 */
	IX509PublicKeyCertificate[] getCertificatePath();

	/**
	 * Return the name of the encryption algorithm to use.
	 * 
	 * @return The name of the encryption algorithm to use.
	 */
	String getEncryptionAlgorithmName();

	/***
	 * Sign the data.
	 * 
	 * @param data The data to be signed. It must be explicitly signed. In many
	 *            case this will be the java'ish "raw" data. Optionally this can
	 *            be the hashed data from using the digestalgorithm.
	 * @return The signature value
	 */
	byte[] sign(byte[] data) throws CertificateSignerException;


}
