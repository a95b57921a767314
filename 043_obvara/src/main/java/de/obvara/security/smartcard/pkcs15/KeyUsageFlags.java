package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.certificate.CertificateUsage;
import de.obvara.tools.string.PrettyPrinter;

/**
 * PKCS#15 key usage:
 * 
 * <pre>
 * KeyUsageFlags ::= BIT STRING { encrypt(0), decrypt(1), sign(2), signRecover(3), wrap(4),
 *   unwrap(5), verify(6), verifyRecover(7), derive(8), nonRepudiation(9) }
 * </pre>
 */
public class KeyUsageFlags extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<KeyUsageFlags> {
	}

	public static final Factory FACTORY = new Factory();

	public final static int BIT_ENCRYPT = 0;

	public final static int BIT_DECRYPT = 1;

	public final static int BIT_SIGN = 2;

	public final static int BIT_SIGN_RECOVER = 3;

	public final static int BIT_WRAP = 4;

	public final static int BIT_UNWRAP = 5;

	public final static int BIT_VERIFY = 6;

	public final static int BIT_VERIFY_RECOVER = 7;

	public final static int BIT_DERIVE = 8;

	public final static int BIT_NON_REPUDIATION = 9;

	/**
	 * The index in this array is the bit number, so the order must match the BIT_ constants.
	 */
	protected final static String[] FLAGS = { "encrypt", "decrypt", "sign", "signRecover", "wrap", "unwrap", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"verify", "verifyRecover", "derive", "nonRepudiation" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	public KeyUsageFlags() {
		super();
	}

	protected byte[] getValue() {
		return getValueHolder().toDERBitString().getBytes();
	}

	protected boolean isBit(int bit) {
		byte[] value = getValue();
		// A bit beyond the encoded bytes reads as false. nonRepudiation (bit 9) lies in byte 1, so
		// a one-byte string never sets it.
		if (bit / 8 >= value.length) {
			return false;
		}
		return ASN1Tools.getBitStringValue(value, bit);
	}

	public boolean isDecrypt() {
		return isBit(BIT_DECRYPT);
	}

	public boolean isDerive() {
		return isBit(BIT_DERIVE);
	}

	public boolean isEncrypt() {
		return isBit(BIT_ENCRYPT);
	}

	public boolean isNonRepudiation() {
		return isBit(BIT_NON_REPUDIATION);
	}

	public boolean isSign() {
		return isBit(BIT_SIGN);
	}

	public boolean isSignRecover() {
		return isBit(BIT_SIGN_RECOVER);
	}

	public boolean isUnwrap() {
		return isBit(BIT_UNWRAP);
	}

	public boolean isVerify() {
		return isBit(BIT_VERIFY);
	}

	public boolean isVerifyRecover() {
		return isBit(BIT_VERIFY_RECOVER);
	}

	public boolean isWrap() {
		return isBit(BIT_WRAP);
	}

	/**
	 * The certificate usage a certificate with a key of this usage has: sign/signRecover (or
	 * verify/verifyRecover for public keys) give digital signature, nonRepudiation gives non
	 * repudiation, decrypt/encrypt give data encipherment, unwrap/wrap key encipherment.
	 */
	public CertificateUsage toCertificateUsage() {
		// The verify bits count as signing, so that a public key maps to the same usage as its
		// private key.
		boolean digitalSignature = isSign() || isSignRecover() || isVerify() || isVerifyRecover();
		boolean nonRepudiation = isNonRepudiation();
		// Decrypt and encrypt count as both key encipherment and data encipherment.
		boolean keyEncipherment = isUnwrap() || isWrap() || isDecrypt() || isEncrypt();
		boolean dataEncipherment = isDecrypt() || isEncrypt();
		// Example: a key with only nonRepudiation set gives digitalSignature = true,
		// nonRepudiation = true and no encipherment.
		if (nonRepudiation) {
			// a non repudiation key is never used for authentication
			digitalSignature = true;
		}
		return new CertificateUsage(digitalSignature, nonRepudiation, keyEncipherment, dataEncipherment);
	}

	@Override
	public void toString(PrettyPrinter printer) {
		ASN1Tools.printBitStringFlags(printer, getValue(), FLAGS);
	}
}
