/*
 * Wraps a two-child sequence. Child 0 is read as an object identifier and returned as its dotted
 * string. Child 1 is handed back as its raw value holder.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

public class AttributeTypeAndValue extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<AttributeTypeAndValue> {
	}

	static public final Factory FACTORY = new Factory();

	public String getType() {
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	public ASN1ValueHolder getValue() {
		return getValueHolder().getChild(1);
	}

}
