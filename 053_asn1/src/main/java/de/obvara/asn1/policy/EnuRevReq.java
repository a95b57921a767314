/*
 * Holds a single ENUMERATED revocation requirement in the scalar holder that the Factory supplies
 * in place of the default holder. The predicates compare the decoded integer with the values 0 to
 * 5.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Enumerated;

public class EnuRevReq extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<EnuRevReq> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}
	}

	public final static Factory FACTORY = new Factory();

	public int getIntValue() {
		// intValue keeps only 32 bits, and any value outside 0..5 makes every is-predicate return
		// false.
		return getValueHolder().toDEREnumerated().getValue().intValue();
	}

	public void setIntValue(int value) {
		// Replaces the stored value, so the predicates see the new number on their next call; for
		// example, setIntValue(3) makes only isEitherCheck true.
		getValueHolder().setValue(new ASN1Enumerated(value));
	}

	public boolean isClrCheck() {
		return getIntValue() == 0;
	}

	public boolean isOcspCheck() {
		return getIntValue() == 1;
	}

	public boolean isBothCheck() {
		return getIntValue() == 2;
	}

	public boolean isEitherCheck() {
		return getIntValue() == 3;
	}

	public boolean isNoCheck() {
		return getIntValue() == 4;
	}

	public boolean isOther() {
		return getIntValue() == 5;
	}
}
