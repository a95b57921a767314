/*
 * Reads both fields of an EDI party name as DirectoryStrings, looking up the explicitly tagged
 * children with tags 0 and 1 from index 0.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

public class EDIPartyName extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<EDIPartyName> {
	};

	public static final Factory FACTORY = new Factory();

	public DirectoryString getNameAssigner() {
		ASN1ValueHolder object = getValueHolder().getNextTaggedGetChild(0, 0,
				true);
		return DirectoryString.FACTORY.create(object);
	}

	public DirectoryString getPartyName() {
		ASN1ValueHolder object = getValueHolder().getNextTaggedGetChild(0, 1,
				true);
		return DirectoryString.FACTORY.create(object);
	}
}
