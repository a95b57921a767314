package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;

/**
 * TAG is declared, but the default factory does not use it.
 */
public class ProtocolParams extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<ProtocolParams> {
	}

	static public final Factory FACTORY = new Factory();

	public static final int TAG = 3;

	public ProtocolParams() {
		super();
	}

	/**
	 * Always 0, the reference is not evaluated.
	 */
	public int getReference() {
		return 0;
	}

	/**
	 * Ignored, the reference is not stored.
	 * 
	 * @param reference
	 */
	public void setReference(int reference) {
	}

}
