package de.obvara.security.standard.validation.commonpki;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Constants that represent the important dates from the German SigG (letter of
 * exemptions).
 */
public class SigGDates {

	/**
	 * GregorianCalendar months are zero-based, so (2008, 6, 1) is 1 July 2008 and (2011, 0, 1) is
	 * 1 January 2011. Each instant is local midnight in the default time zone at class load.
	 */
	public final static Date EXPIRATIONDATE_SIG_DIGEST_SHA1 = new GregorianCalendar(
			2008, 6, 1).getTime();

	public final static Date EXPIRATIONDATE_SIG_DIGEST_RIPEMD160 = new GregorianCalendar(
			2011, 0, 1).getTime();

	public final static Date EXPIRATIONDATE_CERTCREATE_DIGEST_SHA1 = new GregorianCalendar(
			2010, 0, 1).getTime();

	public final static Date EXPIRATIONDATE_CERTCREATE_DIGEST_SHA1_EXT = new GregorianCalendar(
			2011, 0, 1).getTime();

	public final static Date EXPIRATIONDATE_CERTVALIDATE_DIGEST_SHA1 = new GregorianCalendar(
			2016, 0, 1).getTime();

	public final static Date EXPIRATIONDATE_CERTVALIDATE_DIGEST_RIPEMD160 = new GregorianCalendar(
			2016, 0, 1).getTime();

	public final static Date EXPIRATIONDATE_SIG_DIGEST_SHA224 = new GregorianCalendar(
			2026, 0, 1).getTime();

	public final static Date EXPIRATIONDATE_SIG_RSA_1024_1279 = new GregorianCalendar(
			2008, 3, 1).getTime();

	public final static Date EXPIRATIONDATE_SIG_RSA_1280_1535 = new GregorianCalendar(
			2009, 0, 1).getTime();

	public final static Date EXPIRATIONDATE_SIG_RSA_1536_1727 = new GregorianCalendar(
			2010, 0, 1).getTime();

	public final static Date EXPIRATIONDATE_SIG_RSA_1728_1899 = new GregorianCalendar(
			2011, 0, 1).getTime();

	public final static Date EXPIRATIONDATE_SIG_RSA_1900_2999 = new GregorianCalendar(
			2026, 0, 1).getTime();

	public final static Date EXPIRATIONDATE_SIG_RSA_PKCS1_v1_5 = new GregorianCalendar(
			2026, 0, 1).getTime();

	public final static Date EXPIRATIONDATE_SIG_ECDSA_QPARAM_160 = new GregorianCalendar(
			2008, 0, 1).getTime();

	public final static Date EXPIRATIONDATE_SIG_ECDSA_QPARAM_180 = new GregorianCalendar(
			2010, 0, 1).getTime();

	public final static Date EXPIRATIONDATE_SIG_ECDSA_QPARAM_224 = new GregorianCalendar(
			2016, 0, 1).getTime();

	/**
	 * Fallback for digests and key sizes with no listed date. It is private, so callers only see
	 * it through the lookup methods.
	 */
	private final static Date EXPIRATIONDATE_UNKNOWN = new GregorianCalendar(
			2029, 0, 1).getTime();

	/**
	 * Month 6 is July, so this is 29 July 2017, local midnight.
	 */
	public final static Date END_OF_SIGG = new GregorianCalendar(2017, 6, 29)
			.getTime();

	/**
	 * Keys are exact, case-sensitive names: "SHA1" matches but "sha1" or "SHA-1" falls through to
	 * the fallback date.
	 */
	private final static Map<String, Date> digestAlgorithmExpiration = new HashMap<String, Date>(
			10);

	static {
		digestAlgorithmExpiration.put("SHA1", EXPIRATIONDATE_SIG_DIGEST_SHA1);
		digestAlgorithmExpiration.put("RIPEMD160",
				EXPIRATIONDATE_SIG_DIGEST_RIPEMD160);
		digestAlgorithmExpiration.put("SHA224",
				EXPIRATIONDATE_SIG_DIGEST_SHA224);
		digestAlgorithmExpiration.put("SHA256", EXPIRATIONDATE_UNKNOWN);
		digestAlgorithmExpiration.put("SHA384", EXPIRATIONDATE_UNKNOWN);
		digestAlgorithmExpiration.put("SHA512", EXPIRATIONDATE_UNKNOWN);
		digestAlgorithmExpiration.put("RIPEMD256", EXPIRATIONDATE_UNKNOWN);
	}

	/**
	 * Return the date when the given digest algorithm is outdated and should
	 * not be trusted anymore. Will return a fixed default date if the
	 * expiration date is not known.
	 * 
	 * Only upper case digest names are accepted.
	 * 
	 * @param digestAlgorithm
	 * @return
	 */
	public static Date getExpirationDateForDigestAlgorithm(
			final String digestAlgorithm) {
		// A null name also falls to the fallback date here, since HashMap accepts a null key.
		Date temp = digestAlgorithmExpiration.get(digestAlgorithm);

		if (temp == null) {
			// unknown algorithm, use the default date
			temp = EXPIRATIONDATE_UNKNOWN;
		}
		return temp;
	}


	/**
	 * Return the date when the given ECDSA key size is outdated and should
	 * not be trusted anymore. Will return a fixed default date if the
	 * expiration date is not known.
	 *
	 * @param keySize
	 * @return
	 */
	public static Date getExpirationDateForECDSAKeySize(final int keySize) {
		Date temp = EXPIRATIONDATE_UNKNOWN;

		// Sizes are checked in ascending order, so every size up to 179, including zero and
		// negative values, gets the oldest date. From 250 upward the fallback date applies.
		if (keySize <= 179) {
			temp = EXPIRATIONDATE_SIG_ECDSA_QPARAM_160;
		} else if (keySize <= 223) {
			temp = EXPIRATIONDATE_SIG_ECDSA_QPARAM_180;
		} else if (keySize <= 249) {
			temp = EXPIRATIONDATE_SIG_ECDSA_QPARAM_224;
		}

		return temp;
	}

	/**
	 * Return the date when the given RSA key size is outdated and should not be
	 * trusted anymore. Will return a fixed default date if the expiration date
	 * is not known.
	 *
	 * @param keySize
	 * @return
	 */
	public static Date getExpirationDateForRSAKeySize(final int keySize) {
		Date temp = EXPIRATIONDATE_UNKNOWN;

		// Upper bounds are exclusive: 1279 gets the 1024–1279 date and 1280 gets the next one.
		// Anything below 1280, including zero, gets the oldest date, and 3000 and above get the
		// fallback.
		if (keySize < 1280) {
			temp = EXPIRATIONDATE_SIG_RSA_1024_1279;
		} else if (keySize < 1536) {
			temp = EXPIRATIONDATE_SIG_RSA_1280_1535;
		} else if (keySize < 1728) {
			temp = EXPIRATIONDATE_SIG_RSA_1536_1727;
		} else if (keySize < 1900) {
			temp = EXPIRATIONDATE_SIG_RSA_1728_1899;
		} else if (keySize < 3000) {
			temp = EXPIRATIONDATE_SIG_RSA_1900_2999;
		}

		return temp;
	}

	/**
	 * Return the LocalDate when the given digest algorithm is outdated and
	 * should not be trusted anymore. Will return a fixed default date if the
	 * expiration date is not known.
	 * 
	 * Only upper case digest names are accepted.
	 * 
	 * @param digestAlgorithm
	 * @return
	 */
	public static LocalDate getExpirationForDigestAlgorithm(
			final String digestAlgorithm) {
		final Date temp = SigGDates
				.getExpirationDateForDigestAlgorithm(digestAlgorithm);

		// The Date was built at local midnight, so converting back in the default zone gives the
		// same calendar day, e.g. 2008-07-01. A different default zone at class load would shift
		// the day.
		return LocalDateTime.ofInstant(temp.toInstant(), ZoneId.of(ZoneId.systemDefault().getId())).toLocalDate();
	}

	/**
	 * Return the LocalDate when the given ECDSA key size is outdated and should
	 * not be trusted anymore. Will return a fixed default date if the
	 * expiration date is not known.
	 *
	 * @param keySize
	 * @return
	 */
	public static LocalDate getExpirationForECDSAKeySize(final int keySize) {
		final Date temp = SigGDates.getExpirationDateForECDSAKeySize(keySize);

		return LocalDateTime.ofInstant(temp.toInstant(), ZoneId.of(ZoneId.systemDefault().getId())).toLocalDate();
	}

	/**
	 * Return the LocalDate when the given RSA key size is outdated and should not be
	 * trusted anymore. Will return a fixed default date if the expiration date
	 * is not known.
	 *
	 * @param keySize
	 * @return
	 */
	public static LocalDate getExpirationForRSAKeySize(final int keySize) {
		final Date temp = SigGDates.getExpirationDateForRSAKeySize(keySize);
		return LocalDateTime.ofInstant(temp.toInstant(), ZoneId.of(ZoneId.systemDefault().getId())).toLocalDate();
	}

}
