/*
 * Builds a new list on every call, turning each child of the holder into a GeneralSubtree in
 * order; a holder with no children gives an empty list.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

import java.util.ArrayList;
import java.util.List;

public class GeneralSubtrees extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<GeneralSubtrees> {
	}

	public final static Factory FACTORY = new Factory();

	public List<GeneralSubtree> getSubtrees() {
		List<GeneralSubtree> set = new ArrayList<GeneralSubtree>();
		for (int i = 0; i < getValueHolder().size(); i++) {
			set.add(GeneralSubtree.FACTORY.create(getValueHolder().getChild(i)));
		}
		return set;
	}
}
