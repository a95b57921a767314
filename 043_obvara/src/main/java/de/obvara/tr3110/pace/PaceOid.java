/*
 * String constants for PACE object identifiers under the PACE root; the private constructor keeps
 * the class from being instantiated.
 */
package de.obvara.tr3110.pace;

public class PaceOid {

	/**
	 * Each constant extends its parent by one arc, so an algorithm identifier starts with its
	 * family identifier, which starts with PACE.
	 */
	public static final String PACE = "0.4.0.127.0.7.2.2.4";
	/**
	 * The leaf arcs 1 to 4 follow the same pattern in every family: 3DES, then AES with 128, 192
	 * and 256 bit keys.
	 */
	public static final String PACE_DH_GM = "0.4.0.127.0.7.2.2.4.1";
	public static final String PACE_DH_GM_3DES_CBC_CBC = "0.4.0.127.0.7.2.2.4.1.1";
	public static final String PACE_DH_GM_AES_CBC_CMAC_128 = "0.4.0.127.0.7.2.2.4.1.2";
	public static final String PACE_DH_GM_AES_CBC_CMAC_192 = "0.4.0.127.0.7.2.2.4.1.3";
	public static final String PACE_DH_GM_AES_CBC_CMAC_256 = "0.4.0.127.0.7.2.2.4.1.4";

	/**
	 * The ECDH generic-mapping family is arc 2 below PACE.
	 */
	public static final String PACE_ECDH_GM = "0.4.0.127.0.7.2.2.4.2";
	public static final String PACE_ECDH_GM_3DES_CBC_CBC = "0.4.0.127.0.7.2.2.4.2.1";
	public static final String PACE_ECDH_GM_AES_CBC_CMAC_128 = "0.4.0.127.0.7.2.2.4.2.2";
	public static final String PACE_ECDH_GM_AES_CBC_CMAC_192 = "0.4.0.127.0.7.2.2.4.2.3";
	public static final String PACE_ECDH_GM_AES_CBC_CMAC_256 = "0.4.0.127.0.7.2.2.4.2.4";

	/**
	 * The DH integrated-mapping family is arc 3 below PACE.
	 */
	public static final String PACE_DH_IM = "0.4.0.127.0.7.2.2.4.3";
	public static final String PACE_DH_IM_3DES_CBC_CBC = "0.4.0.127.0.7.2.2.4.3.1";
	public static final String PACE_DH_IM_AES_CBC_CMAC_128 = "0.4.0.127.0.7.2.2.4.3.2";
	public static final String PACE_DH_IM_AES_CBC_CMAC_192 = "0.4.0.127.0.7.2.2.4.3.3";
	public static final String PACE_DH_IM_AES_CBC_CMAC_256 = "0.4.0.127.0.7.2.2.4.3.4";

	/**
	 * The ECDH integrated-mapping family is arc 4 below PACE.
	 */
	public static final String PACE_ECDH_IM = "0.4.0.127.0.7.2.2.4.4";
	public static final String PACE_ECDH_IM_3DES_CBC_CBC = "0.4.0.127.0.7.2.2.4.4.1";
	public static final String PACE_ECDH_IM_AES_CBC_CMAC_128 = "0.4.0.127.0.7.2.2.4.4.2";
	public static final String PACE_ECDH_IM_AES_CBC_CMAC_192 = "0.4.0.127.0.7.2.2.4.4.3";
	public static final String PACE_ECDH_IM_AES_CBC_CMAC_256 = "0.4.0.127.0.7.2.2.4.4.4";

	private PaceOid() {
		super();
	}

}
