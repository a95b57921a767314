package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.PrettyPrinter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;

/**
 * PKCS#15 / ISO 7816-15 <code>Identifier ::= OCTET STRING</code>.
 * <p>
 * Some cards use an INTEGER or a string instead; {@link #getByteValue()} gives the octets in all
 * cases, and two identifiers are equal if their byte values are.
 */
public class Identifier extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<Identifier> {
		@Override
		protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable encodable) {
			// Only OCTET STRING forms get the dedicated subclass. An existing Identifier is not
			// wrapped again, and INTEGER or string forms stay a plain Identifier.
			if (encodable != null && !(encodable instanceof Identifier)
					&& encodable.toASN1Primitive() instanceof ASN1OctetString) {
				return IdentifierOctetString.FACTORY;
			}
			return this;
		}
	}

	public static final Factory FACTORY = new Factory();

	public Identifier() {
		super();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof Identifier) {
			// Comparison is by byte value, so the OCTET STRING 01 and the INTEGER 1 are equal.
			return Arrays.equals(getByteValue(), ((Identifier) obj).getByteValue());
		}
		return false;
	}

	/**
	 * The identifier octets (string identifiers in UTF-8, integers as two's complement bytes).
	 */
	public byte[] getByteValue() {
		ASN1Primitive value = toASN1Primitive();
		if (value instanceof ASN1OctetString) {
			return ((ASN1OctetString) value).getOctets();
		}
		if (value instanceof ASN1Integer) {
			// This gives minimal two's complement bytes, e.g. 1 gives 01 and 128 gives 00 80.
			return ((ASN1Integer) value).getValue().toByteArray();
		}
		if (value instanceof ASN1String) {
			return ((ASN1String) value).getString().getBytes(StandardCharsets.UTF_8);
		}
		// Any other type gives an empty array, so all such identifiers are equal to each other.
		return new byte[0];
	}

	public String getHexString() {
		return HexTools.bytesToHexString(getByteValue());
	}

	@Override
	public int hashCode() {
		// The hash is taken from the byte value, so it stays consistent with equals.
		return Arrays.hashCode(getByteValue());
	}

	@Override
	public void toString(PrettyPrinter printer) {
		printer.appendValue(getHexString());
	}
}
