package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.DEROctetString;

/**
 * An {@link Identifier} encoded as OCTET STRING (the standard form).
 */
public class IdentifierOctetString extends Identifier {

	static public class Factory extends ASN1Based.Factory<IdentifierOctetString> {
	}

	public static final Factory FACTORY = new Factory();

	public static IdentifierOctetString create(byte[] id) {
		// The given bytes are wrapped as a DER OCTET STRING.
		return FACTORY.create(new DEROctetString(id));
	}

	public IdentifierOctetString() {
		super();
	}

	@Override
	public byte[] getByteValue() {
		// Reads the octets directly without a type check. Identifier.Factory routes only OCTET
		// STRING values to this class.
		return getValueHolder().toDEROctetString().getOctets();
	}
}
