package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * A class that provides access to public RSA key data stored in the
 * smartprofile.
 * 
 * <code><pre>
 * PublicRSAKeyAttributes ::= SEQUENCE {
 * 		value CHOICE { path Path or Key},
 *    modulusLength INTEGER
 * }
 * </pre></code>
 * 
 */
public class PublicRSAKeyAttributes extends AbstractKeyAttributesRSA {

	/**
	 * Shares AbstractKeyAttributesRSA with the private RSA attributes.
	 */
	public static class Factory extends ASN1Based.Factory<PublicRSAKeyAttributes> {
		//
	}

	public static final Factory FACTORY = new Factory();

}
