package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class OtherName extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<OtherName> {
	};

	public static final Factory FACTORY = new Factory();

	/**
	 * @return the type-id of this otherName
	 */
	public String getTypeId() {
		// Child 0 is the type OID; child 1 the value, wrapped in explicit tag [0].
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	/**
	 * return the parameters for this otherName.
	 * 
	 * @return
	 */
	public ASN1Encodable getValue() {
		// Looks from position 1 for explicit tag [0] and returns its inner element.
		return getValueHolder().getNextTaggedGetChild(1, 0, true);
	}

	public void setTypeId(String identifier) {
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(identifier));
	}

	/**
	 * Explicity assign the parameters of this otherName.
	 * 
	 * @param value
	 */
	public void setValue(ASN1Encodable value) {
		// Always stored at index 1 with explicit tag [0], so the type OID must already occupy
		// index 0.
		getValueHolder()
				.setChild(1, new ASN1TaggedHolder(true, 0, value));
	}

}
