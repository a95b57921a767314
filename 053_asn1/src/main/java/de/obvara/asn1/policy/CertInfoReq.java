/*
 * Models the CertInfoReq enumeration as a scalar holder containing an ASN1Enumerated, and the
 * predicates compare the decoded int with 0, 1 and 2. The factory gives new instances an empty
 * ASN1ScalarHolder, and initializeAfterCreateNew then sets their value to 0 (none).
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Enumerated;

/**
 * <pre>
CertInfoReq ::= ENUMERATED {
none (0),
signerOnly (1),
fullPath (2)}
 * </pre>
 */
public class CertInfoReq extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<CertInfoReq> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}
	}

	static public final Factory FACTORY = new Factory();

	public int getIntValue() {
		return getValueHolder().toDEREnumerated().getValue().intValue();
	}

	public boolean isNone() {
		return getIntValue() == 0;
	}

	public boolean isSignerOnly() {
		return getIntValue() == 1;
	}

	public boolean isFullPath() {
		return getIntValue() == 2;
	}

	public void setIntValue(final int value) {
		// setValue marks this holder and each enclosing container as changed, so the next
		// toASN1Primitive call re-encodes using the new enumeration.
		getValueHolder().setValue(new ASN1Enumerated(value));
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setIntValue(0);
	}

}
