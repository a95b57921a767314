/*
 * Converts a distinguished name between its encoded form and text, using the JDK's X500Principal
 * in both directions.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import java.io.IOException;

import javax.security.auth.x500.X500Principal;

public class RDNSequence extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<RDNSequence> {
	}

	public static final RDNSequence.Factory FACTORY = new RDNSequence.Factory();

	public String getString() throws IOException {
		X500Principal principal = new X500Principal(ASN1Tools.toByteArray(this));
		return principal.toString();
	}

	/**
	 * X500Principal throws IllegalArgumentException on a badly formed name; otherwise this
	 * object's holder is replaced by one built from the principal's DER encoding.
	 */
	public void setString(String s) throws IOException {
		X500Principal principal = new X500Principal(s);
		setValueHolder(ASN1ValueHolder.create(ASN1Tools.create(principal.getEncoded())));
	}

	@Override
	public void toString(PrettyPrinter printer) {
		try {
			printer.appendValue(getString());
		} catch (IOException e) {
			printer.appendValue("<error>");
		}
	}

}
