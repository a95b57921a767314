/*
 * A sequence of GeneralName entries stored as direct children of the holder. getName wraps the
 * child at an index, and getNames fills an array sized by size() in child order.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;

public class GeneralNames extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<GeneralNames> {
	};

	public static final Factory FACTORY = new Factory();

	public void addName(GeneralName generalName) {
		getValueHolder().addChild(generalName);
	}

	public GeneralName getName(int index) {
		return GeneralName.FACTORY.create(getValueHolder().getChild(index));
	}

	public GeneralName[] getNames() {
		GeneralName[] names = new GeneralName[size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = getName(i);
		}
		return names;
	}

	@Override
	public int size() {
		// Counts the outer children directly, so an empty sequence yields an empty array from
		// getNames.
		return getValueHolder().size();
	}

}
