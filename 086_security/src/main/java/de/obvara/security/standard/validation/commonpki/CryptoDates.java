package de.obvara.security.standard.validation.commonpki;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The dates from which digest algorithms and key sizes no longer count as suitable for
 * signatures (successor of {@link SigGDates}). Digest names are looked up without case and
 * without '-', so "SHA-1" and "SHA1" are the same. Dates are local midnight.
 */
public class CryptoDates {

	public final static Date EXPIRATIONDATE_SIG_DIGEST_SHA1 = SigGDates.EXPIRATIONDATE_SIG_DIGEST_SHA1;

	public final static Date EXPIRATIONDATE_SIG_DIGEST_RIPEMD160 = SigGDates.EXPIRATIONDATE_SIG_DIGEST_RIPEMD160;

	public final static Date EXPIRATIONDATE_SIG_DIGEST_SHA224 = SigGDates.EXPIRATIONDATE_SIG_DIGEST_SHA224;

	public final static Date EXPIRATIONDATE_SIG_RSA_PKCS1_v1_5 = SigGDates.EXPIRATIONDATE_SIG_RSA_PKCS1_v1_5;

	/**
	 * Fallback for digests and key sizes with no listed date.
	 */
	private final static Date EXPIRATIONDATE_UNKNOWN = new GregorianCalendar(2029, 0, 1).getTime();

	/**
	 * The end of the German signature act (SigG), replaced by eIDAS.
	 */
	public final static Date END_OF_SIGG = SigGDates.END_OF_SIGG;

	private final static Map<String, Date> digestAlgorithmExpiration = new HashMap<String, Date>();

	static {
		// MD2, MD4 and MD5 share the SHA-1 date. Keys must be upper case and without '-', to match
		// the lookup normalization.
		digestAlgorithmExpiration.put("MD2", SigGDates.EXPIRATIONDATE_SIG_DIGEST_SHA1);
		digestAlgorithmExpiration.put("MD4", SigGDates.EXPIRATIONDATE_SIG_DIGEST_SHA1);
		digestAlgorithmExpiration.put("MD5", SigGDates.EXPIRATIONDATE_SIG_DIGEST_SHA1);
		digestAlgorithmExpiration.put("SHA1", EXPIRATIONDATE_SIG_DIGEST_SHA1);
		digestAlgorithmExpiration.put("RIPEMD160", EXPIRATIONDATE_SIG_DIGEST_RIPEMD160);
		digestAlgorithmExpiration.put("SHA224", EXPIRATIONDATE_SIG_DIGEST_SHA224);
	}

	/**
	 * The date from which signatures with the digest algorithm no longer count as suitable.
	 */
	public static Date getExpirationDateForDigestAlgorithm(String digestAlgorithm) {
		Date result = null;
		if (digestAlgorithm != null) {
			// Example: "sha-224" and "SHA224" both become the key "SHA224".
			result = digestAlgorithmExpiration.get(digestAlgorithm.replace("-", "").toUpperCase());
		}
		// A null or unlisted digest, SHA-256 for instance, gets the fallback date. That date is
		// built with month index 0, which GregorianCalendar reads as January.
		return result == null ? EXPIRATIONDATE_UNKNOWN : result;
	}

	public static Date getExpirationDateForECDSAKeySize(int keySize) {
		return SigGDates.getExpirationDateForECDSAKeySize(keySize);
	}

	public static Date getExpirationDateForRSAKeySize(int keySize) {
		return SigGDates.getExpirationDateForRSAKeySize(keySize);
	}

	public static LocalDate getExpirationForDigestAlgorithm(String digestAlgorithm) {
		return toLocalDate(getExpirationDateForDigestAlgorithm(digestAlgorithm));
	}

	public static LocalDate getExpirationForECDSAKeySize(int keySize) {
		return toLocalDate(getExpirationDateForECDSAKeySize(keySize));
	}

	public static LocalDate getExpirationForRSAKeySize(int keySize) {
		return toLocalDate(getExpirationDateForRSAKeySize(keySize));
	}

	private static LocalDate toLocalDate(Date date) {
		// The system default zone is also the one the GregorianCalendar fallback was built in, so
		// its midnight maps back to the same day as long as the zone is unchanged.
		return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private CryptoDates() {
		super();
	}

}
