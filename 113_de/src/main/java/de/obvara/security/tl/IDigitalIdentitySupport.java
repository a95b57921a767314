package de.obvara.security.tl;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.security.PublicKey;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * Common identity data shared by services and list pointers: certificates, key, key identifier and
 * subject.
 */
public interface IDigitalIdentitySupport {

	/**
	 * All certificates with no further specification what they are used for.
	 * 
	 * @return All certificates with no further specification what they are used for.
	 */
	public List<IX509PublicKeyCertificate> getCertificates();

	/**
	 * Key of the identity, as distinct from the certificate list.
	 */
	public PublicKey getPublicKey();

	/**
	 * Raw key identifier bytes; callers compare them by content, not by reference.
	 */
	public byte[] getSubjectKeyIdentifier();

	public X500Principal getSubjectX500Principal();
}
