/*
 * Gives the permitted and excluded subtree lists, two optional tagged children told apart by the
 * second lookup argument, 0 or 1. Each getter returns null when its list is absent and otherwise a
 * fresh GeneralSubtrees wrapper.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

public class NameConstraints extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<NameConstraints> {
	}

	public final static Factory FACTORY = new Factory();

	public GeneralSubtrees getPermittedSubtrees() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 0, true);
		if (vh == null)
			return null;
		return GeneralSubtrees.FACTORY.create(vh);
	}

	public GeneralSubtrees getExcludedSubtrees() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 1, true);
		if (vh == null)
			return null;
		return GeneralSubtrees.FACTORY.create(vh);
	}
}
