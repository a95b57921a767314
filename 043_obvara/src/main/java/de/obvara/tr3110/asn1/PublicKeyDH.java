/*
 * Gives the DH key type its own factory and inherits the tag-73 layout and identifier accessors
 * unchanged.
 */
package de.obvara.tr3110.asn1;

public class PublicKeyDH extends PublicKey {

	static public class Factory extends PublicKey.Factory<PublicKeyDH> {
	}

	public static final Factory FACTORY = new Factory();

	public PublicKeyDH() {
		super();
	}

}
