/*
 * Stores a name as an RDN sequence: reading wraps this name through the RDNSequence factory,
 * writing takes over the sequence's holder, and printing uses the sequence's text form.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

/**
 * An X.509 object name.
 * 
 */
public class Name extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<Name> {
	}

	public static final Name.Factory FACTORY = new Name.Factory();

	public RDNSequence getRDNSequence() {
		return RDNSequence.FACTORY.create(this);
	}

	public void setRDNSequence(RDNSequence rdnSequence) {
		setValueHolder(rdnSequence.getValueHolder());
	}

	@Override
	public void toString(PrettyPrinter printer) {
		printer.appendValue(getRDNSequence().toString());
	}
}
