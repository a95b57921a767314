/*
 * Gives access to the authentication attributes of a PKCS#15 authentication object held in an
 * ASN.1 value holder, finding each field by its ASN.1 type or tag rather than by a fixed position.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;

public class CommonAuthenticationObjectAttributes extends ASN1Based {

	static class Factory extends
			ASN1Based.Factory<CommonAuthenticationObjectAttributes> {
	}

	public static final Factory FACTORY = new Factory();

	public CommonAuthenticationObjectAttributes() {
		super();
	}

	/**
	 * The auth id may be an octet string or a UTF-8 string; the octet form is tried first, and
	 * null is returned when neither is found.
	 */
	public Identifier getAuthId() {
		ASN1ValueHolder vh = getValueHolder()
				.getNextTyped(0, DEROctetString.class);
		if (vh == null) {
			vh = getValueHolder().getNextTyped(0, DERUTF8String.class);
		}
		if (vh != null) {
			return Identifier.FACTORY.create(vh);
		}
		return null;
	}

	public Reference getAuthReference() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(0,
				ASN1Integer.class);
		if (vh != null) {
			return Reference.FACTORY.create(vh);
		}
		return null;
	}

	public Reference getSeIdentifier() {
		ASN1ValueHolder vh = getValueHolder().getNextTagged(0, 0);
		if (vh != null) {
			return Reference.FACTORY.create(vh);
		}
		return null;
	}

	/**
	 * Only overwrites an auth id already present as an octet string; when none is found, nothing
	 * is written.
	 */
	public void setAuthId(Identifier authId) {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(0,
				DEROctetString.class);
		if (vh != null) {
			vh.setValue(authId.toASN1Primitive());
		}
	}

	public void toString(PrettyPrinter printer) {
		printer.appendMember("authId", getAuthId(), null);
		printer.appendMember("authReference", getAuthReference(), null);
		printer.appendMember("seIdentifier", getSeIdentifier(), null);
	}

}
