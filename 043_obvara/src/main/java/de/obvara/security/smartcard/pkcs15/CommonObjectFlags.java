/*
 * Interprets a PKCS#15 common object flags bit string, answering each flag by bit position and
 * printing the flags with the names in FLAGS.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.string.PrettyPrinter;

public class CommonObjectFlags extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<CommonObjectFlags> {
	}

	public static final Factory FACTORY = new Factory();

	public final static int BIT_PRIVATE = 0;
	public final static int BIT_MODIFIABLE = 1;
	public final static int BIT_INTERNAL = 2;

	/**
	 * Names are indexed by bit number, so entry i must stay aligned with the BIT_ constant of
	 * value i.
	 */
	protected final static String[] FLAGS = { "private", "modifiable",
			"internal" };

	public CommonObjectFlags() {
		super();
	}

	/**
	 * Reads the bit string bytes afresh on every flag query; nothing is cached.
	 */
	protected byte[] getValue() {
		return getValueHolder().toDERBitString().getBytes();
	}

	public boolean isInternal() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_INTERNAL);
	}

	public boolean isModifiable() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_MODIFIABLE);
	}

	public boolean isPrivate() {
		return ASN1Tools.getBitStringValue(getValue(), BIT_PRIVATE);
	}

	public void toString(PrettyPrinter printer) {
		ASN1Tools.printBitStringFlags(printer, getValue(), FLAGS);
	}

}
