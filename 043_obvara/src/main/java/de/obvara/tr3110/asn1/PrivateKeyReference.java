/*
 * Stores an integer in an implicit element with context tag 4, which is read and written through
 * getReference and setReference. The factory creates the element with a null child, and
 * setReference fills it.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Integer;

public class PrivateKeyReference extends ASN1Based {

	static public class Factory extends
			de.obvara.asn1.model.ASN1Based.Factory<PrivateKeyReference> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1TaggedHolder(isExplicit(), TAG, null);
		}

		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	static public final Factory FACTORY = new Factory();

	static public final int TAG = 4;

	public PrivateKeyReference() {
		super();
	}

	public int getReference() {
		ASN1Integer o = getValueHolder().getChild().toDERInteger();
		// intValue keeps only the low 32 bits, so a larger encoded integer comes back truncated.
		return o.getValue().intValue();
	}

	public void setReference(int reference) {
		getValueHolder().setChild(new ASN1Integer(reference));
	}
}
