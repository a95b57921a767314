package de.obvara.security.extension.common;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.X509Extension;

public class NetscapeCertificateType extends DERBitString {

	/**
	 * Accepts an existing instance, an X509Extension whose value is decoded first, or anything
	 * DERBitString.getInstance accepts.
	 */
	public static DERBitString getInstance(Object obj) {
		if (obj instanceof NetscapeCertificateType) {
			return ((NetscapeCertificateType) obj);
		} else if (obj instanceof X509Extension) {
			return new NetscapeCertificateType(DERBitString
					.getInstance(X509Extension
							.convertValueToObject((X509Extension) obj)));
		}
		return new NetscapeCertificateType(DERBitString.getInstance(obj));
	}

	/**
	 * Basic constructor.
	 * 
	 * @param usage
	 *            - the bitwise OR of the Key Usage flags giving the allowed
	 *            uses for the key.
	 *            e.g. (NetscapeCertificateType.sslCa |
	 *            NetscapeCertificateType.smimeCa)
	 */
	public NetscapeCertificateType(int usage) {
		// The int flags are turned into bytes plus a pad-bit count as a bit string needs.
		super(getBytes(usage), getPadBits(usage));
	}

	/**
	 * Create a Key Usage object from a passed in Bit String object.
	 * 
	 * @param usage
	 *            the bit string object
	 */
	public NetscapeCertificateType(DERBitString usage) {
		// Copies content and pad bits so the new object encodes the same bit string.
		super(usage.getBytes(), usage.getPadBits());
	}

	public String toString() {
		byte[] data = this.getBytes();

		// A single-byte value prints as one hex byte, e.g. sslClient | sslCa gives 0x84.
		if (data.length == 1) {
			return "KeyUsage: 0x" + Integer.toHexString(data[0] & 0xff);
		}

		// With two or more bytes only the first two are shown, with the second byte as the high
		// byte; further bytes are ignored.
		return "KeyUsage: 0x" + Integer.toHexString((data[1] & 0xff) << 8
				| (data[0] & 0xff));
	}

	/** Just proposed to indicate a SSL client certificate. */
	static final public int sslClient = (1 << 7);

	/** Just proposed to indicate a SSL server certificate. */
	static final public int sslServer = (1 << 6);

	/** Just proposed to indicate a S/MIME certificate. */
	static final public int smime = (1 << 5);

	/** Just proposed to indicate an object signing certificate. */
	static final public int objectSigning = (1 << 4);

	/**
	 * Bit 3 carries no assigned usage but keeps the bit positions of the other flags in order.
	 */
	public static final int Reserved = (1 << 3);

	/** A PKIX certificate where SSL server authentication is allowed */
	static final public int sslCa = (1 << 2);

	/** A PKIX certificate where S/MIME is allowed. */
	static final public int smimeCa = (1 << 1);

	/**
	 * A PKIX certificate where essentially all capabilities of a certificate
	 * may be used but with some room for the application to limit use.
	 */
	static final public int objectSigningCa = (1 << 0);

	/** the oid by which the extensin is identified */
	public static final String OID = "2.16.840.1.113730.1.1";

}
