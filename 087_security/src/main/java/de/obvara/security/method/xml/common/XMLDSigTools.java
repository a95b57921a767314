package de.obvara.security.method.xml.common;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * The algorithms of XML signatures: digest and signature algorithms named by their XMLDSig
 * identifier URI (RFC 3275, RFC 4051, RFC 6931), as aliases of the JCA algorithms.
 */
public class XMLDSigTools {

	private static final String XMLDSIG = "http://www.w3.org/2000/09/xmldsig#";

	private static final String XMLDSIG_MORE = "http://www.w3.org/2001/04/xmldsig-more#";

	private static final String XMLENC = "http://www.w3.org/2001/04/xmlenc#";

	private static final String XMLDSIG_MORE_2007 = "http://www.w3.org/2007/05/xmldsig-more#";

	/**
	 * One entry per canonical digest. The namespace differs per algorithm: SHA-256 is under
	 * xmlenc#, SHA-224 under xmldsig-more#.
	 */
	private static final List<DigestAlgorithm> DIGEST_ALGORITHMS = Arrays.asList(
			new DigestAlgorithm(XMLDSIG_MORE + "md5", DigestAlgorithm.ALG_MD5),
			new DigestAlgorithm(XMLDSIG + "sha1", DigestAlgorithm.ALG_SHA1),
			new DigestAlgorithm(XMLDSIG_MORE + "sha224", DigestAlgorithm.ALG_SHA224),
			new DigestAlgorithm(XMLENC + "sha256", DigestAlgorithm.ALG_SHA256),
			new DigestAlgorithm(XMLDSIG_MORE + "sha384", DigestAlgorithm.ALG_SHA384),
			new DigestAlgorithm(XMLENC + "sha512", DigestAlgorithm.ALG_SHA512),
			new DigestAlgorithm(XMLENC + "ripemd160", DigestAlgorithm.ALG_RIPEMD160),
			new DigestAlgorithm(XMLDSIG_MORE_2007 + "sha3-224", DigestAlgorithm.ALG_SHA3_224),
			new DigestAlgorithm(XMLDSIG_MORE_2007 + "sha3-256", DigestAlgorithm.ALG_SHA3_256),
			new DigestAlgorithm(XMLDSIG_MORE_2007 + "sha3-384", DigestAlgorithm.ALG_SHA3_384),
			new DigestAlgorithm(XMLDSIG_MORE_2007 + "sha3-512", DigestAlgorithm.ALG_SHA3_512));

	/**
	 * Order matters, because the search returns the first match. A predicate accepting every RSA
	 * entry yields rsa-md5.
	 */
	private static final List<SignatureAlgorithm> SIGNATURE_ALGORITHMS = Arrays.asList(
			new SignatureAlgorithm(XMLDSIG_MORE + "rsa-md5", SignatureAlgorithm.ALG_MD5WithRSAEncryption),
			new SignatureAlgorithm(XMLDSIG + "rsa-sha1", SignatureAlgorithm.ALG_SHA1WithRSAEncryption),
			new SignatureAlgorithm(XMLDSIG_MORE + "rsa-sha224", SignatureAlgorithm.ALG_SHA224WithRSAEncryption),
			new SignatureAlgorithm(XMLDSIG_MORE + "rsa-sha256", SignatureAlgorithm.ALG_SHA256WithRSAEncryption),
			new SignatureAlgorithm(XMLDSIG_MORE + "rsa-sha384", SignatureAlgorithm.ALG_SHA384WithRSAEncryption),
			new SignatureAlgorithm(XMLDSIG_MORE + "rsa-sha512", SignatureAlgorithm.ALG_SHA512WithRSAEncryption),
			new SignatureAlgorithm(XMLDSIG_MORE + "rsa-ripemd160", SignatureAlgorithm.ALG_RSASignatureWithripemd160),
			new SignatureAlgorithm(XMLDSIG_MORE + "ecdsa-sha1", SignatureAlgorithm.ALG_ECDSAWithSHA1),
			new SignatureAlgorithm(XMLDSIG_MORE + "ecdsa-sha224", SignatureAlgorithm.ALG_ECDSAWithSHA224),
			new SignatureAlgorithm(XMLDSIG_MORE + "ecdsa-sha256", SignatureAlgorithm.ALG_ECDSAWithSHA256),
			new SignatureAlgorithm(XMLDSIG_MORE + "ecdsa-sha384", SignatureAlgorithm.ALG_ECDSAWithSHA384),
			new SignatureAlgorithm(XMLDSIG_MORE + "ecdsa-sha512", SignatureAlgorithm.ALG_ECDSAWithSHA512));

	/**
	 * The XML digest algorithm for a JCA name, OID or XMLDSig URI.
	 * 
	 * @return The algorithm named by its URI, or null if XML signatures know no such digest.
	 */
	public static DigestAlgorithm lookupDigestAlgorithm(String nameOrOid) {
		// Accepts a JCA name, OID or URI. Unknown input gives null before the list is searched.
		DigestAlgorithm canonical = DigestAlgorithm.lookupAlgorithmCanonical(nameOrOid);
		if (canonical == null) {
			return null;
		}
		for (DigestAlgorithm algorithm : DIGEST_ALGORITHMS) {
			// Compared by identity, so a match needs the same canonical instance on both sides.
			if (algorithm.getCanonical() == canonical) {
				return algorithm;
			}
		}
		return null;
	}

	/**
	 * The first XML signature algorithm that all predicates accept.
	 * 
	 * @return The algorithm named by its URI, or null.
	 */
	public static SignatureAlgorithm searchSignatureAlgorithm(Predicate<SignatureAlgorithm>[] predicates) {
		// An empty predicate array accepts the first entry.
		for (SignatureAlgorithm algorithm : SIGNATURE_ALGORITHMS) {
			boolean accepted = true;
			for (Predicate<SignatureAlgorithm> predicate : predicates) {
				if (!predicate.test(algorithm)) {
					accepted = false;
					break;
				}
			}
			if (accepted) {
				return algorithm;
			}
		}
		return null;
	}

	/**
	 * Only static lookups. No instances.
	 */
	private XMLDSigTools() {
		super();
	}

}
