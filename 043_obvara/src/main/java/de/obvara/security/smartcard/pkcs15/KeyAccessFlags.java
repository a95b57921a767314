package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.string.PrettyPrinter;

/**
 * PKCS#15 key access flags:
 * 
 * <pre>
 * KeyAccessFlags ::= BIT STRING { sensitive(0), extractable(1), alwaysSensitive(2),
 *   neverExtractable(3), local(4) }
 * </pre>
 */
public class KeyAccessFlags extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<KeyAccessFlags> {
	}

	public static final Factory FACTORY = new Factory();

	public final static int BIT_SENSITIVE = 0;

	public final static int BIT_EXTRACTABLE = 1;

	public final static int BIT_ALWAYS_SENSITIVE = 2;

	public final static int BIT_NEVER_EXTRACTABLE = 3;

	public final static int BIT_LOCAL = 4;

	/**
	 * The index in this array is the bit number, so the order must match the BIT_ constants.
	 */
	protected final static String[] FLAGS = { "sensitive", "extractable", "alwaysSensitive", "neverExtractable", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"local" }; //$NON-NLS-1$

	public KeyAccessFlags() {
		super();
	}

	protected byte[] getValue() {
		return getValueHolder().toDERBitString().getBytes();
	}

	protected boolean isBit(int bit) {
		byte[] value = getValue();
		// A bit beyond the encoded bytes reads as false. DER drops trailing zero bits, so a short
		// string is normal. For example, bit 4 needs only byte 0.
		if (bit / 8 >= value.length) {
			return false;
		}
		return ASN1Tools.getBitStringValue(value, bit);
	}

	public boolean isAlwaysSensitive() {
		return isBit(BIT_ALWAYS_SENSITIVE);
	}

	public boolean isExtractable() {
		return isBit(BIT_EXTRACTABLE);
	}

	public boolean isLocal() {
		return isBit(BIT_LOCAL);
	}

	public boolean isNeverExtractable() {
		return isBit(BIT_NEVER_EXTRACTABLE);
	}

	public boolean isSensitive() {
		return isBit(BIT_SENSITIVE);
	}

	@Override
	public void toString(PrettyPrinter printer) {
		ASN1Tools.printBitStringFlags(printer, getValue(), FLAGS);
	}
}
