/*
 * Reads the application name, application OID and identifier of a PKCS#15 data object from its
 * ASN.1 value holder, each located by ASN.1 type and returned as null when absent.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;

public class CommonDataObjectAttributes extends ASN1Based {

	static class Factory extends
			ASN1Based.Factory<CommonDataObjectAttributes> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * The first UTF-8 string in the holder is taken as the application name.
	 */
	public Label getApplicationName() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(0,
				DERUTF8String.class);
		if (vh != null) {
			return Label.FACTORY.create(vh);
		}
		return null;
	}

	/**
	 * Returns the OID in dotted form, as produced by the object identifier's getId.
	 */
	public String getApplicationOID() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(0,
				ASN1ObjectIdentifier.class);
		if (vh != null) {
			return vh.toDERObjectIdentifier().getId();
		}
		return null;
	}

	/**
	 * The identifier may be encoded as an octet string or an integer; the octet form is tried first.
	 */
	public Identifier getIdentifier() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(0,
				DEROctetString.class);
		if (vh == null) {
			vh = getValueHolder().getNextTyped(0, ASN1Integer.class);
		}
		if (vh != null) {
			return Identifier.FACTORY.create(vh);
		}
		return null;
	}

	/**
	 * Absent fields are passed to the printer as null.
	 */
	public void toString(PrettyPrinter printer) {
		printer.appendMember("applicationName", getApplicationName(), null);
		printer.appendMember("applicationOID", getApplicationOID(), null);
		printer.appendMember("id", getIdentifier(), null);
	}

}
