/*
 * Wraps a credential identifier as a pair of children: an integer type at index 0 and a value at
 * index 1.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Integer;

public class CredentialIdentifier extends ASN1Based {

	static class Factory extends ASN1Based.Factory<CredentialIdentifier> {
	}

	public static final Factory FACTORY = new Factory();

	public CredentialIdentifier() {
		super();
	}

	/**
	 * Returns null when child 0 converts to no integer; intValue keeps only the low 32 bits.
	 */
	public Integer getType() {
		ASN1Integer derInt = getValueHolder().getChild(0).toDERInteger();
		if (derInt != null) {
			return derInt.getValue().intValue();
		}
		return null;
	}

	public Object getValue() {
		return getValueHolder().getChild(1);
	}

	public void toString(PrettyPrinter printer) {
		printer.appendMember("type", getValueHolder().getChild(0), null);
		printer.appendMember("value", getValueHolder().getChild(1), null);
	}

}
