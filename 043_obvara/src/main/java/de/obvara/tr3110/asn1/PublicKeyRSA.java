/*
 * Gives the RSA key type its own factory and keeps the inherited tag-73 layout unchanged.
 */
package de.obvara.tr3110.asn1;

public class PublicKeyRSA extends PublicKey {

	static public class Factory extends PublicKey.Factory<PublicKeyRSA> {
	}

	static public final Factory FACTORY = new Factory();

	public PublicKeyRSA() {
		super();
	}

}
