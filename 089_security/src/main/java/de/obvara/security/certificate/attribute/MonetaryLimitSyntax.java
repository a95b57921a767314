/*
 * Reads a monetary limit sequence by position: child 0 is the currency as a printable string,
 * child 1 the amount and child 2 the exponent.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.model.ASN1Based;

public class MonetaryLimitSyntax extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<MonetaryLimitSyntax> {
	}

	public static final Factory FACTORY = new Factory();

	public int getAmount() {
		return getValueHolder().getChild(1).toDERInteger().getValue()
				.intValue();
	}

	public String getCurrency() {
		return getValueHolder().getChild(0).toASN1PrintableString().getString();
	}

	public int getExponent() {
		return getValueHolder().getChild(2).toDERInteger().getValue()
				.intValue();
	}

	/**
	 * Amount 15 with exponent 2 gives 1500.0; a negative exponent yields a fraction.
	 */
	public double getLimit() {
		return getAmount() * Math.pow(10, getExponent());
	}
}
