/*
 * Reads the two optional tagged lists of attribute constraints. Tag [0] holds object identifiers,
 * returned as dotted strings. Tag [1] holds entries, each wrapped as an AttributeTypeAndValue.
 * Both getters scan all children for their tag, read it as explicit, and return null when it is
 * absent.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

public class AttributeConstraints extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<AttributeConstraints> {
	}

	static public final Factory FACTORY = new Factory();

	public List<String> getAttributeTypeConstraints() {
		final ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 0,
				true);
		if (vh == null) {
			return null;
		}
		final List<String> set = new ArrayList<>();
		for (int i = 0; i < vh.size(); i++) {
			// Each child must convert to an OBJECT IDENTIFIER; getId gives its dotted text form.
			set.add(vh.getChild(i).toDERObjectIdentifier().getId());
		}
		return set;
	}

	public List<AttributeTypeAndValue> getAttributeValueConstraints() {
		final ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 1,
				true);
		if (vh == null) {
			return null;
		}
		final List<AttributeTypeAndValue> set = new ArrayList<>();
		for (int i = 0; i < vh.size(); i++) {
			set.add(AttributeTypeAndValue.FACTORY.create(vh.getChild(i)));
		}
		return set;
	}

}
