/*
 * Holds dotted-decimal OID strings for chip authentication as constants. Each algorithm constant
 * adds one number to its DH or ECDH parent arc, and the CA_PROTO_PK constants form a separate arc.
 */
package de.obvara.tr3110.eac;

public final class CaOid {
	public static final String CA = "0.4.0.127.0.7.2.2.3"; // ChipAuthentication
	public static final String CA_DH = "0.4.0.127.0.7.2.2.3.1"; // CA_DH
	public static final String CA_DH_3DES_CBC_CBC = "0.4.0.127.0.7.2.2.3.1.1";
	public static final String CA_DH_AES_CBC_CMAC_128 = "0.4.0.127.0.7.2.2.3.1.2";
	public static final String CA_DH_AES_CBC_CMAC_192 = "0.4.0.127.0.7.2.2.3.1.3";
	public static final String CA_DH_AES_CBC_CMAC_256 = "0.4.0.127.0.7.2.2.3.1.4";
	public static final String CA_ECDH = "0.4.0.127.0.7.2.2.3.2"; // CA_ECDH
	public static final String CA_ECDH_3DES_CBC_CBC = "0.4.0.127.0.7.2.2.3.2.1";
	public static final String CA_ECDH_AES_CBC_CMAC_128 = "0.4.0.127.0.7.2.2.3.2.2";
	public static final String CA_ECDH_AES_CBC_CMAC_192 = "0.4.0.127.0.7.2.2.3.2.3";
	public static final String CA_ECDH_AES_CBC_CMAC_256 = "0.4.0.127.0.7.2.2.3.2.4";
	/**
	 * This is a sibling of CA under the same parent arc, not a child of it. Its two children end
	 * in 1 and 2, like the DH and ECDH arcs.
	 */
	public static final String CA_PROTO_PK = "0.4.0.127.0.7.2.2.1";
	public static final String CA_PROTO_PK_DH = "0.4.0.127.0.7.2.2.1.1"; // CA_PK_DH
	public static final String CA_PROTO_PK_ECDH = "0.4.0.127.0.7.2.2.1.2"; // CA_PK_ECDH

	private CaOid() {
		super();
	}
}
