/*
 * Wraps a commitment type: a required object identifier at child 0, returned in dotted string
 * form, plus two optional tagged fields. Each tagged field is decoded through DirectoryString and
 * returned as a plain string, or as null when it is absent.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

public class CommitmentType extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CommitmentType> {
	}

	public final static Factory FACTORY = new Factory();

	public String getIdentifier() {
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	public String getFieldOfApplication() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(1, 0, true);
		if (vh == null)
			return null;
		return DirectoryString.FACTORY.create(vh).getString();
	}

	public String getSemantics() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(1, 1, true);
		if (vh == null)
			return null;
		return DirectoryString.FACTORY.create(vh).getString();
	}
}
