package com.rentatix.security.certstore;

import de.obvara.security.certificate.IX509Certificate;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * A {@link IX509CertificateNode} harbouring a certificate.
 *
 * There are different origins for certificates of underlying stores.
 *
 * We might have:
 * <ul>
 * <li>Basic certificates</li>
 * <li>Certificates of trusted roots</li>
 * <li>Certificates with key material (backed by some key store only supporting this for whole chains)</li>
 * </ul>
 *
 */
public interface IX509CertificateNode extends ICertificateNode {
	/**
	 * Nothing known.
	 */
	public final static int TYPE_UNKNOWN = 1;

	/**
	 * The entry contains a private key.
	 */
	public final static int TYPE_KEY = 2;

	/**
	 * The entry contains a certificate, public key.
	 */
	public final static int TYPE_KEYCERTIFICATE = 4;

	/**
	 * The entry contains an attribute certificate.
	 */
	public final static int TYPE_ATTRIBUTECERTIFICATE = 8;

	/**
	 * The certificate object stored.
	 *
	 * @return The certificate object stored.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException;

	/**
	 * The type of entry.
	 *
	 * @return The type of entry represented.
	 */
	int getType();
}
