/*
 * Models an enumeration whose values 1 and 2 mean signerOnly and fullPath. A scalar holder holds
 * an ASN1Enumerated, and new instances start at 1.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Enumerated;

public class CertRefReq extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<CertRefReq> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}
	}

	static public final Factory FACTORY = new Factory();

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setIntValue(1);
	}

	public int getIntValue() {
		// Any decoded value other than 1 or 2 makes both predicates below false.
		return getValueHolder().toDEREnumerated().getValue().intValue();
	}

	public boolean isSignerOnly() {
		return getIntValue() == 1;
	}

	public boolean isFullPath() {
		return getIntValue() == 2;
	}

	public void setIntValue(final int value) {
		getValueHolder().setValue(new ASN1Enumerated(value));
	}

}
