/*
 * Keeps a registry of signature algorithm descriptors, each pairing an encryption algorithm, a
 * digest algorithm, an encoding and a key size, indexed in one shared map by both name and OID
 * string. The static block at the end creates every predefined descriptor. Each constructor call
 * registers the new instance itself, so construction is the only way entries get into the map, and
 * the map must exist before that block runs. Lookups return the registered instance or what its
 * getCanonical() gives. Separate static helpers translate between digest or encryption choices and
 * OID strings, and split textual names such as "SHA256WithRSAEncryption" into their parts; they
 * use fixed chains of string and identity comparisons, not the registry.
 */
package de.obvara.security.algorithm.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Each instance adds encryption, digest and encoding parts and a key size to the name, OID and
 * canonical that go to Algorithm's constructor.
 */
public class SignatureAlgorithm extends Algorithm {
	/**
	 * Filled only by the constructor. It is declared above the static block, and static
	 * initializers run in textual order, so it already exists when the block's constructor calls
	 * register into it. It is a plain HashMap with no synchronization, so registrations made from
	 * several threads after class loading are not coordinated by this class.
	 */
	private static final Map<String, SignatureAlgorithm> algorithms = new HashMap<>();

	// values used for unknown or undefined signatures
	public static final String NAME_UNKNOWN = "SignatureAlgorithm.unknown";

	public static final String NAME_UNDEFINED = "SignatureAlgorithm.undefined";

	// OIDs for signature algorithms
	public static final String OID_rsaEncryption = "1.2.840.113549.1.1.1";

	public static final String OID_md2WithRSAEncryption = "1.2.840.113549.1.1.2";

	public static final String OID_md4WithRSAEncryption = "1.2.840.113549.1.1.3";

	public static final String OID_md5WithRSAEncryption = "1.2.840.113549.1.1.4";

	public static final String OID_sha1WithRSAEncryption = "1.2.840.113549.1.1.5";

	public static final String OID_sha256WithRSAEncryption = "1.2.840.113549.1.1.11";

	public static final String OID_sha384WithRSAEncryption = "1.2.840.113549.1.1.12";

	public static final String OID_sha512WithRSAEncryption = "1.2.840.113549.1.1.13";

	public static final String OID_sha224WithRSAEncryption = "1.2.840.113549.1.1.14";

	public static final String OID_id_RSAES_OAEP = "1.2.840.113549.1.1.7";

	public static final String OID_RSASSA_PSS = "1.2.840.113549.1.1.10";

	public static final String OID_rsaSignatureWithripemd128 = "1.3.36.3.3.1.3";

	public static final String OID_rsaSignatureWithripemd160 = "1.3.36.3.3.1.2";

	public static final String OID_rsaSignatureWithripemd256 = "1.3.36.3.3.1.4";

	public static final String OID_ecdsaWithSHA1 = "1.2.840.10045.4.1";

	public static final String OID_ecdsaWithRecommended = "1.2.840.10045.4.2";

	public static final String OID_ecdsaWithSHA224 = "1.2.840.10045.4.3.1";

	public static final String OID_ecdsaWithSHA256 = "1.2.840.10045.4.3.2";

	public static final String OID_ecdsaWithSHA384 = "1.2.840.10045.4.3.3";

	public static final String OID_ecdsaWithSHA512 = "1.2.840.10045.4.3.4";

	public static final String OID_ecdsaWithSHA3_224 = "2.16.840.1.101.3.4.3.9";

	public static final String OID_ecdsaWithSHA3_256 = "2.16.840.1.101.3.4.3.10";

	public static final String OID_ecdsaWithSHA3_384 = "2.16.840.1.101.3.4.3.11";

	public static final String OID_ecdsaWithSHA3_512 = "2.16.840.1.101.3.4.3.12";

	public static final String OID_rsaWithSHA3_224 = "2.16.840.1.101.3.4.3.13";

	public static final String OID_rsaWithSHA3_256 = "2.16.840.1.101.3.4.3.14";

	public static final String OID_rsaWithSHA3_384 = "2.16.840.1.101.3.4.3.15";

	public static final String OID_rsaWithSHA3_512 = "2.16.840.1.101.3.4.3.16";

	public static final String OID_dhSinglePass_stdDH_sha224kdf_scheme = "1.3.132.1.11.0";

	public static final String OID_dhSinglePass_stdDH_sha256kdf_scheme = "1.3.132.1.11.1";

	public static final String OID_dhSinglePass_stdDH_sha384kdf_scheme = "1.3.132.1.11.2";

	public static final String OID_dhSinglePass_stdDH_sha512kdf_scheme = "1.3.132.1.11.3";

	/**
	 * Blank finals, each assigned exactly once in the static block at the end of the class.
	 */
	public static final SignatureAlgorithm ALG_UNKNOWN;

	public static final SignatureAlgorithm ALG_RSAEncryption;

	public static final SignatureAlgorithm ALG_MD2WithRSAEncryption;

	public static final SignatureAlgorithm ALG_MD4WithRSAEncryption;

	public static final SignatureAlgorithm ALG_MD5WithRSAEncryption;

	public static final SignatureAlgorithm ALG_SHA1WithRSAEncryption;

	public static final SignatureAlgorithm ALG_SHA224WithRSAEncryption;

	public static final SignatureAlgorithm ALG_SHA256WithRSAEncryption;

	public static final SignatureAlgorithm ALG_SHA384WithRSAEncryption;

	public static final SignatureAlgorithm ALG_SHA512WithRSAEncryption;

	public static final SignatureAlgorithm ALG_ECDSAWithRecommended;

	public static final SignatureAlgorithm ALG_ECDSAWithSHA1;

	public static final SignatureAlgorithm ALG_ECDSAWithSHA224;

	public static final SignatureAlgorithm ALG_ECDSAWithSHA256;

	public static final SignatureAlgorithm ALG_ECDSAWithSHA384;

	public static final SignatureAlgorithm ALG_ECDSAWithSHA512;

	public static final SignatureAlgorithm ALG_ECDSAWithSHA3_224;

	public static final SignatureAlgorithm ALG_ECDSAWithSHA3_256;

	public static final SignatureAlgorithm ALG_ECDSAWithSHA3_384;

	public static final SignatureAlgorithm ALG_ECDSAWithSHA3_512;

	public static final SignatureAlgorithm ALG_RSAWithSHA3_224;

	public static final SignatureAlgorithm ALG_RSAWithSHA3_256;

	public static final SignatureAlgorithm ALG_RSAWithSHA3_384;

	public static final SignatureAlgorithm ALG_RSAWithSHA3_512;

	public static final SignatureAlgorithm ALG_DHSinglePass_stdDH_sha224kdf_scheme;

	public static final SignatureAlgorithm ALG_DHSinglePass_stdDH_sha256kdf_scheme;

	public static final SignatureAlgorithm ALG_DHSinglePass_stdDH_sha384kdf_scheme;

	public static final SignatureAlgorithm ALG_DHSinglePass_stdDH_sha512kdf_scheme;

	public static final SignatureAlgorithm ALG_RSASSA_PSS;

	public static final SignatureAlgorithm ALG_RSASignatureWithripemd128;

	public static final SignatureAlgorithm ALG_RSASignatureWithripemd160;

	public static final SignatureAlgorithm ALG_RSASignatureWithripemd256;

	public static final SignatureAlgorithm ALG_RSAES_OAEP;

	/**
	 * Dispatches by identity against the EncryptionAlgorithm constants: RSA goes to
	 * createOIDForRSA, EC and ECDSA both go to createOIDForEC, and anything else, including null,
	 * yields null. Example: ALG_RSA with ALG_SHA256 and a null detail ends at
	 * OID_sha256WithRSAEncryption, "1.2.840.113549.1.1.11".
	 */
	public static String createOID(EncryptionAlgorithm encryptionAlgorithm,
			DigestAlgorithm digestAlgorithm, String detail) {
		if (EncryptionAlgorithm.ALG_RSA == encryptionAlgorithm) {
			return createOIDForRSA(digestAlgorithm, detail);
		} else if (EncryptionAlgorithm.ALG_EC == encryptionAlgorithm
				|| EncryptionAlgorithm.ALG_ECDSA == encryptionAlgorithm) {
			return createOIDForEC(digestAlgorithm, detail);
		}
		return null;
	}

	/**
	 * String form of createOID. The encryption name is matched case-sensitively, so "rsa" yields
	 * null. The digest name is resolved by the private overloads before the same tables are used.
	 */
	@Deprecated
	public static String createOID(String encryptionAlgorithm,
			String digestAlgorithm, String detail) {
		if ("RSA".equals(encryptionAlgorithm)) {
			return createOIDForRSA(digestAlgorithm, detail);
		} else if ("EC".equals(encryptionAlgorithm)
				|| "ECDSA".equals(encryptionAlgorithm)) {
			return createOIDForEC(digestAlgorithm, detail);
		}
		return null;
	}

	/**
	 * Maps a digest to its ECDSA signature OID. The detail is not read. A digest with no branch
	 * here, MD5 or null for instance, yields null. The tests use ==, so only the exact
	 * DigestAlgorithm constant instances match.
	 */
	public static String createOIDForEC(DigestAlgorithm digestAlgorithm,
			String detail) {
		if (DigestAlgorithm.ALG_SHA1 == digestAlgorithm) {
			return OID_ecdsaWithSHA1;
		} else if (DigestAlgorithm.ALG_SHA224 == digestAlgorithm) {
			return OID_ecdsaWithSHA224;
		} else if (DigestAlgorithm.ALG_SHA256 == digestAlgorithm) {
			return OID_ecdsaWithSHA256;
		} else if (DigestAlgorithm.ALG_SHA384 == digestAlgorithm) {
			return OID_ecdsaWithSHA384;
		} else if (DigestAlgorithm.ALG_SHA512 == digestAlgorithm) {
			return OID_ecdsaWithSHA512;
		} else if (DigestAlgorithm.ALG_SHA3_224 == digestAlgorithm) {
			return OID_ecdsaWithSHA3_224;
		} else if (DigestAlgorithm.ALG_SHA3_256 == digestAlgorithm) {
			return OID_ecdsaWithSHA3_256;
		} else if (DigestAlgorithm.ALG_SHA3_384 == digestAlgorithm) {
			return OID_ecdsaWithSHA3_384;
		} else if (DigestAlgorithm.ALG_SHA3_512 == digestAlgorithm) {
			return OID_ecdsaWithSHA3_512;
		} else if (DigestAlgorithm.ALG_RIPEMD160 == digestAlgorithm) {
			// RIPEMD160 returns a literal OID that has no constant in this class and no entry in
			// the registry.
			return "1.3.36.3.3.2.2"; //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Resolves the name with DigestAlgorithm.lookupAlgorithmCanonical and passes the result to the
	 * typed overload, whose identity tests then decide the OID.
	 */
	private static String createOIDForEC(String digestAlgorithm, String detail) {
		DigestAlgorithm newDigestAlgorithm = DigestAlgorithm.lookupAlgorithmCanonical(digestAlgorithm);
		return createOIDForEC(newDigestAlgorithm, detail);
	}

	/**
	 * The detail test runs first, so detail "EMSA-PSS" returns OID_RSASSA_PSS whatever the digest
	 * is, even null; any other detail is ignored. Otherwise the digest picks the OID. SHA-3
	 * digests go to the OID_rsaWithSHA3_* constants under 2.16.840.1.101.3.4.3, RIPEMD digests to
	 * 1.3.36.3.3.1, and MD or SHA-1/SHA-2 digests to 1.2.840.113549.1.1. Example: ALG_SHA384 with
	 * a null detail gives "1.2.840.113549.1.1.12".
	 */
	public static String createOIDForRSA(DigestAlgorithm digestAlgorithm,
			String detail) {
		if ("EMSA-PSS".equals(detail)) { //$NON-NLS-1$
			return OID_RSASSA_PSS;
		} else if (DigestAlgorithm.ALG_MD2 == digestAlgorithm) {
			return OID_md2WithRSAEncryption;
		} else if (DigestAlgorithm.ALG_MD4 == digestAlgorithm) {
			return OID_md4WithRSAEncryption;
		} else if (DigestAlgorithm.ALG_MD5 == digestAlgorithm) {
			return OID_md5WithRSAEncryption;
		} else if (DigestAlgorithm.ALG_SHA1 == digestAlgorithm) {
			return OID_sha1WithRSAEncryption;
		} else if (DigestAlgorithm.ALG_SHA224 == digestAlgorithm) {
			return OID_sha224WithRSAEncryption;
		} else if (DigestAlgorithm.ALG_SHA256 == digestAlgorithm) {
			return OID_sha256WithRSAEncryption;
		} else if (DigestAlgorithm.ALG_SHA384 == digestAlgorithm) {
			return OID_sha384WithRSAEncryption;
		} else if (DigestAlgorithm.ALG_SHA512 == digestAlgorithm) {
			return OID_sha512WithRSAEncryption;
		} else if (DigestAlgorithm.ALG_SHA3_224 == digestAlgorithm) {
			return OID_rsaWithSHA3_224;
		} else if (DigestAlgorithm.ALG_SHA3_256 == digestAlgorithm) {
			return OID_rsaWithSHA3_256;
		} else if (DigestAlgorithm.ALG_SHA3_384 == digestAlgorithm) {
			return OID_rsaWithSHA3_384;
		} else if (DigestAlgorithm.ALG_SHA3_512 == digestAlgorithm) {
			return OID_rsaWithSHA3_512;
		} else if (DigestAlgorithm.ALG_RIPEMD128 == digestAlgorithm) {
			return OID_rsaSignatureWithripemd128;
		} else if (DigestAlgorithm.ALG_RIPEMD160 == digestAlgorithm) {
			return OID_rsaSignatureWithripemd160;
		} else if (DigestAlgorithm.ALG_RIPEMD256 == digestAlgorithm) {
			return OID_rsaSignatureWithripemd256;
		}
		return null;
	}

	/**
	 * Same name resolution as the EC overload, then the typed RSA table; the detail is passed
	 * through unchanged, so "EMSA-PSS" still wins.
	 */
	private static String createOIDForRSA(String digestAlgorithm, String detail) {
		DigestAlgorithm newDigestAlgorithm = DigestAlgorithm.lookupAlgorithmCanonical(digestAlgorithm);
		return createOIDForRSA(newDigestAlgorithm, detail);
	}

	/**
	 * Try to create an encryption algorithm name from a signature algorithm name
	 *
	 * @param signatureAlgName
	 *            the signature algorithm name to derive the encryption algorithm
	 *            name from
	 *
	 * @return the derived encryption algorithm name or {@code null}
	 */
	public static String deriveEncryptionAlgorithmName(String signatureAlgName) {
		// Null in, null out. Any other input returns a string, possibly the input unchanged or
		// even empty: the input "encryption" ends as "".
		if (signatureAlgName == null) {
			return null;
		}
		String algo = signatureAlgName;
		// The search uses a lower-cased copy, but the cut is made on the original, so the result
		// keeps the input's case. Example: in "SHA256WithRSAEncryption", "with" sits at index 6,
		// and substring(6 + 4) leaves "RSAEncryption".
		int index = algo.toLowerCase().indexOf("with"); //$NON-NLS-1$
		if (index != -1) {
			algo = algo.substring(index + 4);
		}
		// Everything from "and" on is dropped. Example: "SHA1withRSAandMGF1" becomes "RSAandMGF1"
		// after the first step and "RSA" here. Without a "with", this search runs over the whole
		// input.
		index = algo.toLowerCase().indexOf("and"); //$NON-NLS-1$
		if (index != -1) {
			algo = algo.substring(0, index);
		}
		// The suffix is removed by its length of 10 characters, so "RSAEncryption" ends as "RSA".
		if (algo.toLowerCase().endsWith("encryption")) { //$NON-NLS-1$
			index = algo.toLowerCase().indexOf("encryption"); //$NON-NLS-1$
			algo = algo.substring(0, algo.length() - 10);
		}
		return algo;
	}

	/**
	 * Try to create a hash algorithm name from a signature algorithm name
	 *
	 * @param signatureAlgName
	 *            the signature algorithm name to derive the hash algorithm name
	 *            from
	 *
	 * @return the derived hash algorithm name or {@code null}
	 */
	public static String deriveHashAlgorithmName(String signatureAlgName) {

		if (signatureAlgName == null) {
			return null;
		}
		String algo = signatureAlgName;

		// Keeps what precedes the first case-insensitive "with": "SHA256WithRSAEncryption" gives
		// "SHA256". A name without it comes back unchanged, and null comes back as null.
		int index = algo.toLowerCase().indexOf("with"); //$NON-NLS-1$
		if (index != -1) {
			algo = algo.substring(0, index);
		}
		return algo;
	}

	/**
	 * Null gives NAME_UNKNOWN, but an unrecognized OID gives null, so callers get two different
	 * answers for missing and for unknown input. Each block first filters by a dotted prefix and
	 * then, except the 1.3.36.3.3.1 block, tests exact constants.
	 */
	public static String getEncryptionAlgorithmName(String name) {
		if (name == null) {
			return NAME_UNKNOWN;
		}

		// Within this arc, only rsaEncryption and the eight hash-with-RSA OIDs give "RSA".
		// OID_RSASSA_PSS, OID_id_RSAES_OAEP and the SHA-3 RSA OIDs under 2.16.840 all end at null.
		if (name.startsWith("1.2.840.113549.1.1")) { //$NON-NLS-1$
			if (OID_rsaEncryption.equals(name)) {
				return "RSA"; //$NON-NLS-1$
			} else if (OID_md2WithRSAEncryption.equals(name)) {
				return "RSA"; //$NON-NLS-1$
			} else if (OID_md4WithRSAEncryption.equals(name)) {
				return "RSA"; //$NON-NLS-1$
			} else if (OID_md5WithRSAEncryption.equals(name)) {
				return "RSA"; //$NON-NLS-1$
			} else if (OID_sha1WithRSAEncryption.equals(name)) {
				return "RSA"; //$NON-NLS-1$
			} else if (OID_sha224WithRSAEncryption.equals(name)) {
				return "RSA"; //$NON-NLS-1$
			} else if (OID_sha256WithRSAEncryption.equals(name)) {
				return "RSA"; //$NON-NLS-1$
			} else if (OID_sha384WithRSAEncryption.equals(name)) {
				return "RSA"; //$NON-NLS-1$
			} else if (OID_sha512WithRSAEncryption.equals(name)) {
				return "RSA"; //$NON-NLS-1$
			}
		}

		// This block has no exact check: any string that starts with these characters, including
		// the three RSA-with-RIPEMD OIDs, returns "RSA".
		if (name.startsWith("1.3.36.3.3.1")) { //$NON-NLS-1$
			return "RSA";

		}

		// Covers ECDSA with SHA-1 and SHA-2, plus the bare "1.2.840.10045.4.3" arc itself.
		// OID_ecdsaWithRecommended and the SHA-3 ECDSA OIDs under 2.16.840.1.101.3.4.3 are not
		// matched and give null.
		if (name.startsWith("1.2.840.10045")) { //$NON-NLS-1$
			if (OID_ecdsaWithSHA1.equals(name)) {
				return "ECDSA"; //$NON-NLS-1$
			} else if ("1.2.840.10045.4.3".equals(name)) {
				return "ECDSA"; //$NON-NLS-1$
			} else if (OID_ecdsaWithSHA224.equals(name)) {
				return "ECDSA"; //$NON-NLS-1$
			} else if (OID_ecdsaWithSHA256.equals(name)) {
				return "ECDSA"; //$NON-NLS-1$
			} else if (OID_ecdsaWithSHA384.equals(name)) {
				return "ECDSA"; //$NON-NLS-1$
			} else if (OID_ecdsaWithSHA512.equals(name)) {
				return "ECDSA"; //$NON-NLS-1$
			}
		}

		return null;
	}

	/**
	 * Extracts the hash algorithm from a signature algorithm identifier.
	 *
	 * @param signatureAlgorithmOid
	 *            The signature algorithm identifier
	 *
	 * @return The digest algorithm enumeration literal
	 */
	public static DigestAlgorithm getHashAlgorithm(
			String signatureAlgorithmOid) {
		// Works in two steps: getHashAlgorithmName turns the OID into a name such as "SHA-256",
		// and DigestAlgorithm.lookupAlgorithmCanonical turns that name into a constant. An OID
		// with no mapping hands that lookup a null name.
		String digestAlgorithmName = SignatureAlgorithm
				.getHashAlgorithmName(signatureAlgorithmOid);
		return DigestAlgorithm.lookupAlgorithmCanonical(digestAlgorithmName);
	}

	/**
	 * Extracts the hash algorithm name from a signature algorithm identifier.
	 *
	 * @param oid
	 *            The signature algorithm identifier
	 *
	 * @return The associated digest algorithm name
	 */
	public static String getHashAlgorithmName(String oid) {
		// Accepts both bare digest OIDs and signature OIDs. It returns hyphenated SHA names such
		// as "SHA-256", and unhyphenated MD and RIPEMD names such as "MD5" or "RIPEMD160". Null
		// and unmatched OIDs give null.
		if (oid == null) {
			return null;
		}

		// The MD5 and SHA-1 digest OIDs are tested on their own, since they fall under none of the
		// prefixes below.
		if ("1.2.840.113549.2.5".equals(oid)) { //$NON-NLS-1$
			return "MD5"; //$NON-NLS-1$
		} else if ("1.3.14.3.2.26".equals(oid)) { //$NON-NLS-1$
			return "SHA-1"; //$NON-NLS-1$
		}

		if (oid.startsWith("1.2.840.113549.1.1")) { //$NON-NLS-1$
			if (OID_md2WithRSAEncryption.equals(oid)) {
				return "MD2"; //$NON-NLS-1$
			} else if (OID_md4WithRSAEncryption.equals(oid)) {
				return "MD4"; //$NON-NLS-1$
			} else if (OID_md5WithRSAEncryption.equals(oid)) {
				return "MD5"; //$NON-NLS-1$
			} else if (OID_sha1WithRSAEncryption.equals(oid)) {
				return "SHA-1"; //$NON-NLS-1$
			} else if (OID_sha224WithRSAEncryption.equals(oid)) {
				return "SHA-224"; //$NON-NLS-1$
			} else if (OID_sha256WithRSAEncryption.equals(oid)) {
				return "SHA-256"; //$NON-NLS-1$
			} else if (OID_sha384WithRSAEncryption.equals(oid)) {
				return "SHA-384"; //$NON-NLS-1$
			} else if (OID_sha512WithRSAEncryption.equals(oid)) {
				return "SHA-512"; //$NON-NLS-1$
			}
		}

		// This arc holds both the RIPEMD digest OIDs (1.3.36.3.2.x) and the RSA-with-RIPEMD
		// signature OIDs (1.3.36.3.3.1.x), and both kinds map to the same names. For example,
		// "1.3.36.3.2.1" and OID_rsaSignatureWithripemd160 both give "RIPEMD160".
		if (oid.startsWith("1.3.36.3")) { //$NON-NLS-1$
			if ("1.3.36.3.2.2".equals(oid)) {
				return "RIPEMD128"; //$NON-NLS-1$
			} else if ("1.3.36.3.2.1".equals(oid)) { //$NON-NLS-1$
				return "RIPEMD160"; //$NON-NLS-1$
			} else if ("1.3.36.3.2.3".equals(oid)) { //$NON-NLS-1$
				return "RIPEMD256"; //$NON-NLS-1$
			} else if (OID_rsaSignatureWithripemd128.equals(oid)) { //$NON-NLS-1$
				return "RIPEMD128"; //$NON-NLS-1$
			} else if (OID_rsaSignatureWithripemd160.equals(oid)) { //$NON-NLS-1$
				return "RIPEMD160"; //$NON-NLS-1$
			} else if (OID_rsaSignatureWithripemd256.equals(oid)) { //$NON-NLS-1$
				return "RIPEMD256"; //$NON-NLS-1$
			}
		}

		// Only the SHA-2 digest OIDs under 2.16.840.1.101.3.4.2 are mapped. The SHA-3 signature
		// OIDs declared above share the 2.16.840.1.101.3.4 prefix but fall through to null.
		if (oid.startsWith("2.16.840.1.101.3.4")) { //$NON-NLS-1$
			if ("2.16.840.1.101.3.4.2.4".equals(oid)) { //$NON-NLS-1$
				return "SHA-224"; //$NON-NLS-1$
			} else if ("2.16.840.1.101.3.4.2.1".equals(oid)) { //$NON-NLS-1$
				return "SHA-256"; //$NON-NLS-1$
			} else if ("2.16.840.1.101.3.4.2.2".equals(oid)) { //$NON-NLS-1$
				return "SHA-384"; //$NON-NLS-1$
			} else if ("2.16.840.1.101.3.4.2.3".equals(oid)) { //$NON-NLS-1$
				return "SHA-512"; //$NON-NLS-1$
			}
		}

		// Each single-pass DH scheme reports the hash of its key derivation, the same digest it is
		// registered with in the static block.
		if (oid.startsWith("1.3.132.1")) { //$NON-NLS-1$
			if (OID_dhSinglePass_stdDH_sha224kdf_scheme.equals(oid)) {
				return "SHA-224"; //$NON-NLS-1$
			} else if (OID_dhSinglePass_stdDH_sha256kdf_scheme.equals(oid)) {
				return "SHA-256"; //$NON-NLS-1$
			} else if (OID_dhSinglePass_stdDH_sha384kdf_scheme.equals(oid)) {
				return "SHA-384"; //$NON-NLS-1$
			} else if (OID_dhSinglePass_stdDH_sha512kdf_scheme.equals(oid)) {
				return "SHA-512"; //$NON-NLS-1$
			}
		}

		// ECDSA with SHA-1 and SHA-2 only. OID_ecdsaWithRecommended gives null here, matching the
		// ALG_UNDEFINED digest of its registry entry.
		if (oid.startsWith("1.2.840.10045")) { //$NON-NLS-1$
			if (OID_ecdsaWithSHA1.equals(oid)) {
				return "SHA-1"; //$NON-NLS-1$
			} else if (OID_ecdsaWithSHA224.equals(oid)) {
				return "SHA-224"; //$NON-NLS-1$
			} else if (OID_ecdsaWithSHA256.equals(oid)) {
				return "SHA-256"; //$NON-NLS-1$
			} else if (OID_ecdsaWithSHA384.equals(oid)) {
				return "SHA-384"; //$NON-NLS-1$
			} else if (OID_ecdsaWithSHA512.equals(oid)) {
				return "SHA-512"; //$NON-NLS-1$
			}
		}

		return null;
	}

	/**
	 * Exact, case-sensitive lookup by either a name or an OID string, since both are keys of the
	 * same map; an unregistered key gives null. Example: "1.2.840.113549.1.1.10" and "RSASSA_PSS"
	 * both return ALG_RSASSA_PSS, while "RSASSA-PSS" returns the alias instance.
	 */
	public static SignatureAlgorithm lookupAlgorithm(String name) {
		return algorithms.get(name);
	}

	/**
	 * Same lookup, but it returns getCanonical() of the match rather than the match itself. An
	 * unregistered name gives null without that call.
	 */
	public static SignatureAlgorithm lookupAlgorithmCanonical(String name) {
		SignatureAlgorithm result = algorithms.get(name);
		return result == null ? null : result.getCanonical();
	}

	private final EncryptionAlgorithm encryptionAlgorithm;

	private final DigestAlgorithm digestAlgorithm;

	private final EncodingAlgorithm encodingAlgorithm;

	/**
	 * Every instance created in the static block passes 0. The template and alias constructors
	 * copy the value from their source.
	 */
	private final int keyBitSize;

	/**
	 * Derives a variant from a template: the encryption, encoding and key size are copied, and the
	 * digest is replaced. A null template throws NullPointerException from the getter calls. The
	 * variant passes a null OID and no canonical. HashMap accepts null as a key, so the first such
	 * variant claims the null OID entry, and later ones are skipped by putIfAbsent.
	 */
	public SignatureAlgorithm(String name, DigestAlgorithm digestAlgorithm, SignatureAlgorithm template) {
		this(name, null, template.getEncryptionAlgorithm(), digestAlgorithm, template.getEncodingAlgorithm(), template.getKeyBitSize(), null);
	}

	/**
	 * Registers an alias: every property, including the OID, is copied from the aliased instance,
	 * which also becomes the canonical. If the aliased instance already holds that OID key,
	 * putIfAbsent leaves it there. OID lookups then keep returning the original, while the new
	 * name maps to the alias.
	 */
	public SignatureAlgorithm(String name, SignatureAlgorithm aliased) {
		this(name, aliased.getOid(), aliased.getEncryptionAlgorithm(), aliased.getDigestAlgorithm(), aliased.getEncodingAlgorithm(), aliased.getKeyBitSize(), aliased);
	}

	/**
	 * Every other constructor ends here. The three algorithm parts must be non-null, or
	 * Objects.requireNonNull throws NullPointerException with the given message; the name, OID and
	 * canonical go to Algorithm unchecked. Registration is the last step, after every field is
	 * set.
	 */
	public SignatureAlgorithm(String name, String oid, EncryptionAlgorithm encryptionAlgorithm, DigestAlgorithm digestAlgorithm, EncodingAlgorithm encodingAlgorithm, int keyBitSize, SignatureAlgorithm canonical) {
		super(name, oid, canonical);
		this.encryptionAlgorithm = Objects.requireNonNull(encryptionAlgorithm, "encryptionAlgorithm must not be null"); //$NON-NLS-1$
		this.digestAlgorithm = Objects.requireNonNull(digestAlgorithm, "digestAlgorithm must not be null"); //$NON-NLS-1$
		this.encodingAlgorithm = Objects.requireNonNull(encodingAlgorithm, "encodingAlgorithm must not be null"); //$NON-NLS-1$
		this.keyBitSize = keyBitSize;
		// A name entry overwrites, so a second instance with the same name replaces the first for
		// lookups by that name. An OID entry does not, so the first instance registered for an OID
		// keeps it.
		algorithms.put(name, this);
		algorithms.putIfAbsent(oid, this);
	}

	/**
	 * Narrows the inherited return type with a cast. The constructors only accept a
	 * SignatureAlgorithm as canonical, so any canonical passed in through them fits the cast.
	 */
	@Override
	public SignatureAlgorithm getCanonical() {
		return (SignatureAlgorithm) super.getCanonical();
	}

	public DigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public EncodingAlgorithm getEncodingAlgorithm() {
		return encodingAlgorithm;
	}

	public EncryptionAlgorithm getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public int getKeyBitSize() {
		return keyBitSize;
	}

	static {
		// Registered first, with NAME_UNKNOWN as both its name and its OID. The putIfAbsent call
		// therefore finds the key it has just put, and that string looks up this entry. Its key
		// size is 0, and it has no canonical.
		ALG_UNKNOWN = new SignatureAlgorithm(NAME_UNKNOWN, NAME_UNKNOWN, EncryptionAlgorithm.ALG_UNKNOWN, DigestAlgorithm.ALG_UNKNOWN, EncodingAlgorithm.ALG_UNKNOWN, 0, null);

		// BEGIN RSA signature algorithms
		ALG_RSAEncryption = new SignatureAlgorithm("RSAEncryption", //$NON-NLS-1$
				OID_rsaEncryption, EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_UNDEFINED, EncodingAlgorithm.ALG_PKCS1Type1, 0, null);
		ALG_MD2WithRSAEncryption = new SignatureAlgorithm(
				"MD2WithRSAEncryption", OID_md2WithRSAEncryption, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_MD2, EncodingAlgorithm.ALG_PKCS1Type1, 0, null);
		ALG_MD4WithRSAEncryption = new SignatureAlgorithm(
				"MD4WithRSAEncryption", OID_md4WithRSAEncryption, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_MD4, EncodingAlgorithm.ALG_PKCS1Type1, 0, null);
		ALG_MD5WithRSAEncryption = new SignatureAlgorithm(
				"MD5WithRSAEncryption", OID_md5WithRSAEncryption, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_MD5, EncodingAlgorithm.ALG_PKCS1Type1, 0, null);
		ALG_SHA1WithRSAEncryption = new SignatureAlgorithm(
				"SHA1WithRSAEncryption", OID_sha1WithRSAEncryption, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_SHA1, EncodingAlgorithm.ALG_PKCS1Type1, 0, null);
		// Like the rsaEncryption entry, PSS carries ALG_UNDEFINED as its digest. Its encoding is
		// ALG_PSS, where the hash-with-RSA entries use ALG_PKCS1Type1.
		ALG_RSASSA_PSS = new SignatureAlgorithm("RSASSA_PSS", //$NON-NLS-1$
				OID_RSASSA_PSS, EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_UNDEFINED, EncodingAlgorithm.ALG_PSS, 0, null);
		// END RSA signature algorithms

		// BEGIN RSA Algorithms
		ALG_RSAES_OAEP = new SignatureAlgorithm("RSAES_OAEP", //$NON-NLS-1$
				OID_id_RSAES_OAEP, EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_UNDEFINED, EncodingAlgorithm.ALG_OAEP, 0, null);
		// The OAEP entry just above is registered in the same map as the signature entries, with
		// encoding ALG_OAEP and no fixed digest.
		ALG_SHA224WithRSAEncryption = new SignatureAlgorithm(
				"SHA224WithRSAEncryption", OID_sha224WithRSAEncryption, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_SHA224, EncodingAlgorithm.ALG_PKCS1Type1, 0, null);
		ALG_SHA256WithRSAEncryption = new SignatureAlgorithm(
				"SHA256WithRSAEncryption", OID_sha256WithRSAEncryption, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_SHA256, EncodingAlgorithm.ALG_PKCS1Type1, 0, null);
		ALG_SHA384WithRSAEncryption = new SignatureAlgorithm(
				"SHA384WithRSAEncryption", OID_sha384WithRSAEncryption, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_SHA384, EncodingAlgorithm.ALG_PKCS1Type1, 0, null);
		ALG_SHA512WithRSAEncryption = new SignatureAlgorithm(
				"SHA512WithRSAEncryption", OID_sha512WithRSAEncryption, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_SHA512, EncodingAlgorithm.ALG_PKCS1Type1, 0, null);
		ALG_RSASignatureWithripemd128 = new SignatureAlgorithm(
				"rsaSignatureWithripemd128", OID_rsaSignatureWithripemd128, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_RIPEMD128, EncodingAlgorithm.ALG_PKCS1Type1, 0, null);
		ALG_RSASignatureWithripemd160 = new SignatureAlgorithm(
				"rsaSignatureWithripemd160", OID_rsaSignatureWithripemd160, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_RIPEMD160, EncodingAlgorithm.ALG_PKCS1Type1, 0, null);
		ALG_RSASignatureWithripemd256 = new SignatureAlgorithm(
				"rsaSignatureWithripemd256", OID_rsaSignatureWithripemd256, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_RIPEMD256, EncodingAlgorithm.ALG_PKCS1Type1, 0, null);
		// END RSA algorithms

		// BEGIN ECDSA
		ALG_ECDSAWithSHA1 = new SignatureAlgorithm("ECDSAWithSHA1", //$NON-NLS-1$
				OID_ecdsaWithSHA1, EncryptionAlgorithm.ALG_ECDSA, DigestAlgorithm.ALG_SHA1, EncodingAlgorithm.ALG_NONE, 0, null);
		// This entry has ALG_UNDEFINED as its digest, and getHashAlgorithmName returns null for
		// its OID. All ECDSA entries use the ALG_NONE encoding.
		ALG_ECDSAWithRecommended = new SignatureAlgorithm(
				"ECDSAWithRecommended", OID_ecdsaWithRecommended, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_ECDSA, DigestAlgorithm.ALG_UNDEFINED, EncodingAlgorithm.ALG_NONE, 0, null);
		ALG_ECDSAWithSHA224 = new SignatureAlgorithm(
				"ECDSAWithSHA224", OID_ecdsaWithSHA224, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_ECDSA, DigestAlgorithm.ALG_SHA224, EncodingAlgorithm.ALG_NONE, 0, null);
		ALG_ECDSAWithSHA256 = new SignatureAlgorithm(
				"ECDSAWithSHA256", OID_ecdsaWithSHA256, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_ECDSA, DigestAlgorithm.ALG_SHA256, EncodingAlgorithm.ALG_NONE, 0, null);
		ALG_ECDSAWithSHA384 = new SignatureAlgorithm(
				"ECDSAWithSHA384", OID_ecdsaWithSHA384, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_ECDSA, DigestAlgorithm.ALG_SHA384, EncodingAlgorithm.ALG_NONE, 0, null);
		ALG_ECDSAWithSHA512 = new SignatureAlgorithm(
				"ECDSAWithSHA512", OID_ecdsaWithSHA512, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_ECDSA, DigestAlgorithm.ALG_SHA512, EncodingAlgorithm.ALG_NONE, 0, null);
		// The spelling "EDCSAWithSHA3-224" is also registered, as an alias below.
		ALG_ECDSAWithSHA3_224 = new SignatureAlgorithm(
				"ECDSAWithSHA3-224", OID_ecdsaWithSHA3_224, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_ECDSA, DigestAlgorithm.ALG_SHA3_224, EncodingAlgorithm.ALG_NONE, 0, null);
		ALG_ECDSAWithSHA3_256 = new SignatureAlgorithm(
				"ECDSAWithSHA3-256", OID_ecdsaWithSHA3_256, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_ECDSA, DigestAlgorithm.ALG_SHA3_256, EncodingAlgorithm.ALG_NONE, 0, null);
		ALG_ECDSAWithSHA3_384 = new SignatureAlgorithm(
				"ECDSAWithSHA3-384", OID_ecdsaWithSHA3_384, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_ECDSA, DigestAlgorithm.ALG_SHA3_384, EncodingAlgorithm.ALG_NONE, 0, null);
		ALG_ECDSAWithSHA3_512 = new SignatureAlgorithm(
				"ECDSAWithSHA3-512", OID_ecdsaWithSHA3_512, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_ECDSA, DigestAlgorithm.ALG_SHA3_512, EncodingAlgorithm.ALG_NONE, 0, null);
		// END ECDSA

		// BEGIN RSA
		ALG_RSAWithSHA3_224 = new SignatureAlgorithm("RSAWithSHA3-224", OID_rsaWithSHA3_224, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_SHA3_224, EncodingAlgorithm.ALG_NONE, 0, null);
		// The SHA-3 RSA entries use the ALG_NONE encoding, while the SHA-2 and RIPEMD RSA entries
		// above use ALG_PKCS1Type1.
		ALG_RSAWithSHA3_256 = new SignatureAlgorithm("RSAWithSHA3-256", OID_rsaWithSHA3_256, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_SHA3_256, EncodingAlgorithm.ALG_NONE, 0, null);
		ALG_RSAWithSHA3_384 = new SignatureAlgorithm("RSAWithSHA3-384", OID_rsaWithSHA3_384, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_SHA3_384, EncodingAlgorithm.ALG_NONE, 0, null);
		ALG_RSAWithSHA3_512 = new SignatureAlgorithm("RSAWithSHA3-512", OID_rsaWithSHA3_512, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_SHA3_512, EncodingAlgorithm.ALG_NONE, 0, null);
		// END RSA

		ALG_DHSinglePass_stdDH_sha224kdf_scheme = new SignatureAlgorithm("dhSinglePass_stdDH_sha224kdf_scheme", OID_dhSinglePass_stdDH_sha224kdf_scheme, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_UNKNOWN, DigestAlgorithm.ALG_SHA224, EncodingAlgorithm.ALG_NONE, 0, null);
		// The four DH KDF schemes have ALG_UNKNOWN as their encryption part; only their digest
		// tells them apart.
		ALG_DHSinglePass_stdDH_sha256kdf_scheme = new SignatureAlgorithm("dhSinglePass_stdDH_sha256kdf_scheme", OID_dhSinglePass_stdDH_sha256kdf_scheme, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_UNKNOWN, DigestAlgorithm.ALG_SHA256, EncodingAlgorithm.ALG_NONE, 0, null);
		ALG_DHSinglePass_stdDH_sha384kdf_scheme = new SignatureAlgorithm("dhSinglePass_stdDH_sha384kdf_scheme", OID_dhSinglePass_stdDH_sha384kdf_scheme, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_UNKNOWN, DigestAlgorithm.ALG_SHA384, EncodingAlgorithm.ALG_NONE, 0, null);
		ALG_DHSinglePass_stdDH_sha512kdf_scheme = new SignatureAlgorithm("dhSinglePass_stdDH_sha512kdf_scheme", OID_dhSinglePass_stdDH_sha512kdf_scheme, //$NON-NLS-1$
				EncryptionAlgorithm.ALG_UNKNOWN, DigestAlgorithm.ALG_SHA512, EncodingAlgorithm.ALG_NONE, 0, null);

		// aliases registered under the hyphenated names
		new SignatureAlgorithm("RSASSA-PSS", ALG_RSASSA_PSS); //$NON-NLS-1$
		// Each alias has to come after the constant it copies, because the alias constructor reads
		// that constant's getters. The alias instances are not kept in fields and are reachable
		// only through the registry.
		new SignatureAlgorithm("RSAES-OAEP", ALG_RSAES_OAEP); //$NON-NLS-1$
		new SignatureAlgorithm("EDCSAWithSHA3-224", ALG_ECDSAWithSHA3_224); //$NON-NLS-1$
	}
}
