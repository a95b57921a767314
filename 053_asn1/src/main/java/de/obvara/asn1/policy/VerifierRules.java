/*
 * Reads the mandated unsigned attribute OIDs from child 0 through SignerRules.toOidList. Reads
 * optional extensions from child 1, returning null when the sequence has fewer than two children.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.List;

public class VerifierRules extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<VerifierRules> {
	}

	static final public Factory FACTORY = new Factory();

	public List<String> getMandatedUnsignedAttr() {
		int index = 0;
		ASN1ValueHolder value = getValueHolder().getChild(index);
		return SignerRules.toOidList(value);
	}

	public SignPolExtensions getSignPolExtensions() {
		if (getValueHolder().size() < 2) {
			return null;
		} else {
			return SignPolExtensions.FACTORY.create(getValueHolder().getChild(1));
		}
	}

}
