package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTF8String;

/**
 * PKCS#15 <code>Label ::= UTF8String (SIZE(0..pkcs15-ub-label))</code>.
 */
public class Label extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<Label> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * The string of a (possibly implicitly tagged) label value.
	 */
	public static String toString(ASN1Primitive value) {
		if (value == null) {
			return null;
		}
		// Any untagged string type is accepted, not only UTF8String.
		if (value instanceof ASN1String) {
			return ((ASN1String) value).getString();
		}
		if (value instanceof ASN1TaggedObject) {
			ASN1TaggedObject tagged = (ASN1TaggedObject) value;
			try {
				// Reads an implicitly tagged UTF8String. If that fails, for example because the
				// label uses another string type or explicit tagging, the base object is used if
				// it is a string.
				return ASN1UTF8String.getInstance(tagged, false).getString();
			} catch (RuntimeException e) {
				ASN1Primitive base = tagged.getBaseObject().toASN1Primitive();
				if (base instanceof ASN1String) {
					return ((ASN1String) base).getString();
				}
				// Any other content gives null; getString turns this into "".
				return null;
			}
		}
		return null;
	}

	public Label() {
		super();
	}

	public String getString() {
		String result = toString(toASN1Primitive());
		return result == null ? "" : result; //$NON-NLS-1$
	}

	@Override
	public void toString(PrettyPrinter printer) {
		printer.appendValue(getString());
	}
}
