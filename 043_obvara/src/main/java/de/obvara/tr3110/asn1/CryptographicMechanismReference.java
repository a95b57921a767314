/*
 * Wraps an object identifier in an implicit ASN.1 element with context tag 0, so callers can read
 * and write it as a dotted string. The factory creates the tagged holder with a null child, and
 * setProtocol is what fills it.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class CryptographicMechanismReference extends ASN1Based {

	static public class Factory extends
			de.obvara.asn1.model.ASN1Based.Factory<CryptographicMechanismReference> {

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

	static public final int TAG = 0;

	public CryptographicMechanismReference() {
		super();
	}

	public String getProtocol() {
		// Reads the child as an object identifier and returns its dotted-decimal form.
		ASN1ObjectIdentifier id = getValueHolder().getChild()
				.toDERObjectIdentifier();
		return id.getId();
	}

	public void setProtocol(String protocol) {
		getValueHolder().setChild(new ASN1ObjectIdentifier(protocol));
	}

}
