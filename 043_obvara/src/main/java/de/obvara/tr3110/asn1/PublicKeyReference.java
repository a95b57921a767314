package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * Integer reference under implicit context tag 3.
 */
public class PublicKeyReference extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<PublicKeyReference> {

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

	static public final int TAG = 3;

	/**
	 * Create a new instance of PublicKeyReference.
	 */
	public PublicKeyReference() {
		super();
	}

	/**
	 * @return The public key reference as defined in TR-03110.
	 */
	public int getReference() {
		// Fails if no reference has been set on a new instance.
		ASN1Integer o = getValueHolder().getChild().toDERInteger();
		// Values outside int range are cut down to their low 32 bits.
		return o.getValue().intValue();
	}

	/**
	 * Set the public key reference as defined in TR-03110.
	 * 
	 * @param reference
	 */
	public void setReference(int reference) {
		getValueHolder().setChild(new ASN1Integer(reference));
	}
}
