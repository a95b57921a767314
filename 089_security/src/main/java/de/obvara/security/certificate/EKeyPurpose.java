package de.obvara.security.certificate;

/**
 * Key usage bit constants according to X.509.
 * 
 */
public interface EKeyPurpose {
	/**
	 * The bit value reflecting a digital signature keyusage.
	 */
	public static final int DIGITAL_SIGNATURE = 1 << 7;

	/**
	 * The bit value reflecting a nonrepudiation keyusage.
	 */
	public static final int NON_REPUDIATION = 1 << 6;

	/**
	 * The bit value reflecting a key encryption keyusage.
	 */
	public static final int KEY_ENCIPHERMENT = 1 << 5;

	/**
	 * The bit value reflecting a data encryption keyusage.
	 */
	public static final int DATA_ENCIPHERMENT = 1 << 4;

	/**
	 * The bit value reflecting a key agreement keyusage.
	 */
	public static final int KEY_AGREEMENT = 1 << 3;

	/**
	 * The bit value reflecting a key cert signing keyusage.
	 */
	public static final int KEY_CERT_SIGN = 1 << 2;

	/**
	 * The bit value reflecting a CRL signing keyusage.
	 */
	public static final int CRL_SIGN = 1 << 1;

	/**
	 * The bit value reflecting an encipher only keyusage.
	 */
	public static final int ENCIPHER_ONLY = 1 << 0;

	/**
	 * The bit value reflecting a decipher only keyusage.
	 */
	public static final int DECIPHER_ONLY = 1 << 15;

}
