package de.obvara.security.certificate.info;

/**
 * The display information of a public key owner: the names of the subject and of the issuer
 * of its certificate, as used for signature appearances.
 */
public interface IPublicKeyInfo {

	/**
	 * @return The name of the issuer of the key's certificate.
	 */
	X500SimpleName getIssuer();

	/**
	 * @return The name of the key's owner.
	 */
	X500SimpleName getSubject();

}
