package de.obvara.security.certstore.node;

import de.obvara.security.certificate.IX509Certificate;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * A {@link ICertStoreNode} offering x509 certificate material.
 *
 */
public interface ICertStoreCertificateNode extends ICertStoreNode {

	/**
	 * Nodes of this type do not expose any interface for specialized
	 * operations.
	 * 
	 * @see #getType()
	 */
	public static final int TYPE_UNKNOWN = 0x01;

	/**
	 * Nodes of this type expose private key interfaces (besides the specific
	 * ones of subtypes)
	 * 
	 * @see #getType()
	 */
	public static final int TYPE_KEY = 0x02;

	/**
	 * Nodes of this type expose public key certificate interfaces (besides the
	 * specific ones of subtypes)
	 * 
	 * @see #getType()
	 */
	public static final int TYPE_KEYCERTIFICATE = 0x04;

	/**
	 * Nodes of this type expose attribute certificate interfaces (besides the
	 * specific ones of subtypes)
	 * 
	 * @see #getType()
	 */
	public static final int TYPE_ATTRIBUTECERTIFICATE = 0x08;

	/**
	 * @return The certificate data represented by this node.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException;

	/**
	 * @return The type of the node. For possible values see the TYPE_ constants.
	 */
	public int getType();

}
