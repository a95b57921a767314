/*
 * Wraps the common secret key attributes, whose first child is printed as the key length.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

public class CommonSecretKeyAttributes extends ASN1Based {

	static class Factory extends ASN1Based.Factory<CommonSecretKeyAttributes> {
	}

	public static final Factory FACTORY = new Factory();

	public CommonSecretKeyAttributes() {
		super();
	}

	public void toString(PrettyPrinter printer) {
		// Prints the raw child value, not a decoded number.
		printer.appendMember("keyLen", getValueHolder().getChild(0), null);
	}

}
