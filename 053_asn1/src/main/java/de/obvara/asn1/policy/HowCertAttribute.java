/*
 * Holds one ENUMERATED value in the scalar holder supplied by the Factory, with predicates that
 * compare it to 0, 1 and 2.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Enumerated;

public class HowCertAttribute extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<HowCertAttribute> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}
	}

	public final static Factory FACTORY = new Factory();

	public int getIntValue() {
		// The number is cut to an int, and any value other than 0, 1 or 2 makes all three
		// predicates false.
		return getValueHolder().toDEREnumerated().getValue().intValue();
	}

	public void setIntValue(int value) {
		getValueHolder().setValue(new ASN1Enumerated(value));
	}

	public boolean isClaimedAttribute() {
		return getIntValue() == 0;
	}

	public boolean isCertifiedAttribtes() {
		return getIntValue() == 1;
	}

	public boolean isEither() {
		return getIntValue() == 2;
	}
}
