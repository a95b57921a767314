/*
 * Reads a time span stored as four integer children, in the order seconds, minutes, hours and
 * days. Each getter reads one child, and the four values are never combined into a total.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

public class DeltaTime extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<DeltaTime> {
	}

	public final static Factory FACTORY = new Factory();

	public long getDeltaSeconds() {
		// BigInteger.longValue keeps only the low 64 bits, so an out-of-range encoded value wraps
		// silently instead of failing.
		return getValueHolder().getChild(0).toDERInteger().getValue().longValue();
	}

	public long getDeltaMinutes() {
		return getValueHolder().getChild(1).toDERInteger().getValue().longValue();
	}

	public long getDeltaHours() {
		return getValueHolder().getChild(2).toDERInteger().getValue().longValue();
	}

	public long getDeltaDays() {
		return getValueHolder().getChild(3).toDERInteger().getValue().longValue();
	}
}
