package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

import java.math.BigInteger;

/**
 * A class that is used in different placed within smartprofile definitions. It
 * denotes a special access to a smartprofile entity. The interpretation of the
 * number is context dependent.
 * 
 * <code><pre>
 * Reference ::= INTEGER
 * </pre></code>
 * 
 */
public abstract class Reference extends ASN1Based {

	static class Factory extends ASN1Based.Factory<Reference> {
		//
	}

	public static final Factory FACTORY = new Factory();

	protected Reference() {
		super();
	}

	/**
	 * getIntValue and getLongValue truncate to the low-order bits. For example 2^32 + 5 gives an
	 * int value of 5.
	 */
	public BigInteger getBigIntegerValue() {
		return getValueHolder().toDERInteger().getValue();
	}

	public int getIntValue() {
		return getValueHolder().toDERInteger().getValue().intValue();
	}

	public long getLongValue() {
		return getValueHolder().toDERInteger().getValue().longValue();
	}

}
