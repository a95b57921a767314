/*
 * Reads a name subtree: a required base name at child 0 and optional tagged minimum and maximum
 * integers.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

public class GeneralSubtree extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<GeneralSubtree> {
	}

	public final static Factory FACTORY = new Factory();

	public GeneralName getBase() {
		return GeneralName.FACTORY.create(getValueHolder().getChild(0));
	}

	public int getMinimum() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(1, 0, true);
		if (vh == null)
			return 0;
		return vh.toDERInteger().getPositiveValue().intValue();
	}

	public Integer getMaximum() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(1, 1, true);
		if (vh == null)
			return null;
		return vh.toDERInteger().getPositiveValue().intValue();
	}
}
