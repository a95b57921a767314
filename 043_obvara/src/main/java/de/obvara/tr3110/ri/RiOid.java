package de.obvara.tr3110.ri;

/**
 * Object identifier strings in dotted form for Restricted Identification (TR-03110); looked up by
 * value when protocol identifiers are named.
 */
public final class RiOid {
	public static final String RI = "0.4.0.127.0.7.2.2.5"; // RestrictedIdentification
	public static final String RI_DH = "0.4.0.127.0.7.2.2.5.1"; // RI_DH
	/**
	 * Under RI_DH and RI_ECDH the last arc picks the hash: 1 SHA-1, 2 SHA-224, 3 SHA-256, 4
	 * SHA-384, 5 SHA-512.
	 */
	public static final String RI_DH_SHA_1 = "0.4.0.127.0.7.2.2.5.1.1";
	public static final String RI_DH_SHA_224 = "0.4.0.127.0.7.2.2.5.1.2";
	public static final String RI_DH_SHA_256 = "0.4.0.127.0.7.2.2.5.1.3";
	public static final String RI_DH_SHA_384 = "0.4.0.127.0.7.2.2.5.1.4";
	public static final String RI_DH_SHA_512 = "0.4.0.127.0.7.2.2.5.1.5";
	public static final String RI_ECDH = "0.4.0.127.0.7.2.2.5.2"; // RI_ECDH
	public static final String RI_ECDH_SHA_1 = "0.4.0.127.0.7.2.2.5.2.1";
	public static final String RI_ECDH_SHA_224 = "0.4.0.127.0.7.2.2.5.2.2";
	public static final String RI_ECDH_SHA_256 = "0.4.0.127.0.7.2.2.5.2.3";
	public static final String RI_ECDH_SHA_384 = "0.4.0.127.0.7.2.2.5.2.4";
	public static final String RI_ECDH_SHA_512 = "0.4.0.127.0.7.2.2.5.2.5";

	/**
	 * No instances; only the constants are meant to be used.
	 */
	private RiOid() {
		super();
	}
}
