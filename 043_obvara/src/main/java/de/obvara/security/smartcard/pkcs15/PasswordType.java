package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * PKCS#15 password encoding:
 * 
 * <pre>
 * PasswordType ::= ENUMERATED { bcd, ascii-numeric, utf8, half-nibble-bcd, iso9564-1, ... }
 * </pre>
 */
public class PasswordType extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<PasswordType> {
	}

	public static final Factory FACTORY = new Factory();

	public static final int BCD = 0;

	public static final int ASCII_NUMERIC = 1;

	public static final int UTF8 = 2;

	public static final int HALF_NIBBLE_BCD = 3;

	public static final int ISO9564_1 = 4;

	protected static final String[] NAMES = { "bcd", "ascii-numeric", "utf8", "half-nibble-bcd", "iso9564-1" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	public PasswordType() {
		super();
	}

	public int getType() {
		ASN1Primitive value = toASN1Primitive();
		if (value instanceof ASN1Enumerated) {
			// Both ENUMERATED and INTEGER encodings are accepted; any other value gives -1.
			return ((ASN1Enumerated) value).getValue().intValue();
		}
		if (value instanceof ASN1Integer) {
			return ((ASN1Integer) value).getValue().intValue();
		}
		return -1;
	}

	public boolean isAsciiNumeric() {
		return getType() == ASCII_NUMERIC;
	}

	public boolean isBCD() {
		return getType() == BCD;
	}

	public boolean isHalfNibbleBCD() {
		return getType() == HALF_NIBBLE_BCD;
	}

	public boolean isISO9564p1() {
		return getType() == ISO9564_1;
	}

	/**
	 * true for the encodings a PIN codec exists for.
	 */
	public boolean isKnown() {
		// half-nibble-bcd and unknown values (-1 included) are not known.
		return isAsciiNumeric() || isUTF8() || isBCD() || isISO9564p1();
	}

	public boolean isUTF8() {
		return getType() == UTF8;
	}

	@Override
	public void toString(PrettyPrinter printer) {
		int type = getType();
		// Values outside the names print as their number, e.g. 7 prints "7" and -1 prints "-1".
		printer.appendValue(type >= 0 && type < NAMES.length ? NAMES[type] : String.valueOf(type));
	}
}
