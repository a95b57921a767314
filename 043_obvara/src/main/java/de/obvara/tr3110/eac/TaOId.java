/*
 * Collects dotted-decimal OID strings for terminal authentication: signature algorithm identifiers
 * under an RSA arc and an ECDSA arc, plus a separate arc for certificate extension and auxiliary
 * data identifiers. Each constant extends its parent arc by one number, and the trailing comments
 * repeat the names. The private constructor blocks instances, so only the static constants are
 * used.
 */
package de.obvara.tr3110.eac;

public final class TaOId {
	/**
	 * This is the parent arc of the signature constants: RSA variants end in .1.x and ECDSA
	 * variants in .2.x.
	 */
	public static final String TA = "0.4.0.127.0.7.2.2.2"; // TerminalAuthentication
	public static final String TA_RSA = "0.4.0.127.0.7.2.2.2.1"; // TA_RSA
	/**
	 * The RSA leaf numbers are not ordered by hash: the SHA-512 variants are 5 and 6, after the
	 * PSS entries at 3 and 4.
	 */
	public static final String TA_RSA_v1_5_SHA_1 = "0.4.0.127.0.7.2.2.2.1.1"; // TA_RSA_v1_5_SHA1
	public static final String TA_RSA_v1_5_SHA_256 = "0.4.0.127.0.7.2.2.2.1.2"; // TA_RSA_v1_5_SHA256
	public static final String TA_RSA_PSS_SHA_1 = "0.4.0.127.0.7.2.2.2.1.3"; // TA_RSA_PSS_SHA1
	public static final String TA_RSA_PSS_SHA_256 = "0.4.0.127.0.7.2.2.2.1.4"; // TA_RSA_PSS_SHA256
	public static final String TA_RSA_v1_5_SHA_512 = "0.4.0.127.0.7.2.2.2.1.5"; // TA_RSA_v1_5_SHA512
	public static final String TA_RSA_PSS_SHA_512 = "0.4.0.127.0.7.2.2.2.1.6"; // TA_RSA_PSS_SHA512

	public static final String TA_ECDSA = "0.4.0.127.0.7.2.2.2.2"; // TA_ECDSA
	public static final String TA_ECDSA_SHA_1 = "0.4.0.127.0.7.2.2.2.2.1"; // TA_ECDSA_SHA1
	public static final String TA_ECDSA_SHA_224 = "0.4.0.127.0.7.2.2.2.2.2"; // TA_ECDSA_SHA224
	public static final String TA_ECDSA_SHA_256 = "0.4.0.127.0.7.2.2.2.2.3"; // TA_ECDSA_SHA256
	public static final String TA_ECDSA_SHA_384 = "0.4.0.127.0.7.2.2.2.2.4"; // TA_ECDSA_SHA384
	public static final String TA_ECDSA_SHA_512 = "0.4.0.127.0.7.2.2.2.2.5"; // TA_ECDSA_SHA512

	/**
	 * Extension and auxiliary data OIDs sit under 0.4.0.127.0.7.3.1 rather than under the
	 * 0.4.0.127.0.7.2.2 arc of the algorithm OIDs.
	 */
	public static final String TA_cert_extensions = "0.4.0.127.0.7.3.1.3"; // certificate
																			// extensions
	public static final String TA_cert_ext_description = "0.4.0.127.0.7.3.1.3.1"; // description
	public static final String TA_cert_ext_plainFormat = "0.4.0.127.0.7.3.1.3.1.1"; // plain
																						// format
	public static final String TA_cert_ext_htmlFormat = "0.4.0.127.0.7.3.1.3.1.2"; // html
																						// format
	public static final String TA_cert_ext_pdfFormat = "0.4.0.127.0.7.3.1.3.1.3"; // pdf
																						// format
	public static final String TA_cert_ext_sector = "0.4.0.127.0.7.3.1.3.2"; // sector
	public static final String TA_AuxiliaryData = "0.4.0.127.0.7.3.1.4"; // Auxiliary
																			// data
	public static final String TA_DateOfBirth = "0.4.0.127.0.7.3.1.4.1"; // Date
																			// of
																			// birth
	public static final String TA_DateOfExpiry = "0.4.0.127.0.7.3.1.4.2"; // Date
																			// of
																			// expiry
	public static final String TA_CommunityID = "0.4.0.127.0.7.3.1.4.3"; // Community
																			// ID

	private TaOId() {
		super();
	}
}
