/*
 * Resolves which hash algorithm to use from the "digester" entry of an argument bag, which may
 * hold a ready digester, a DigestAlgorithm or a name. A name is checked against an optional set of
 * candidate names. A missing or unlisted name is replaced by the strongest candidate, using a
 * fixed preference order, and an empty result becomes SHA256. getDigester then builds a digester
 * through the tools-level DigestTools and retries with SHA1 if the chosen name is not available.
 */
package de.obvara.security.digest;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.security.NoSuchAlgorithmException;
import java.util.Collection;

/**
 * A set of helper functions for managing hash algorithms.
 * 
 */
public class DigestTools {

	/**
	 * Key read from IArgs by every args-based method here; its value may be an IDigester, a
	 * DigestAlgorithm or anything that can be turned into a name.
	 */
	static public final String ARG_DIGESTER = "digester";

	private static final ILogger Log = PACKAGE.Log;

	static public IDigester getDigester(final IArgs args, final String defaultName,
			Collection<String> candidates) {

		Object digesterArg = args.get(ARG_DIGESTER);
		if (digesterArg instanceof IDigester) {
			return (IDigester) digesterArg;
		}
		// Any other argument is turned into a string, so an object that is not a String can still
		// name the algorithm; defaultName applies only when the entry is absent.
		String algorithmName = defaultName;
		if (digesterArg != null) {
			algorithmName = String.valueOf(digesterArg);
		}
		// Example: argument "MD5" with candidates {SHA1, SHA256} resolves to SHA256 and logs a
		// warning; with null candidates the name is kept unless it is empty.
		String mostSecureAlgorithmName = getHashAlgorithmName(algorithmName,
				candidates);
		if (mostSecureAlgorithmName != null && algorithmName != null
				&& !(mostSecureAlgorithmName.equals(algorithmName))) {
			String msg = "Hash algorithm '" + algorithmName
					+ "' not supported. Using algorithm '"
					+ mostSecureAlgorithmName + "'";
			Log.warn(msg);
		}
		algorithmName = mostSecureAlgorithmName;
		try {
			return de.obvara.tools.digest.DigestTools.createDigester(algorithmName);
		} catch (NoSuchAlgorithmException e) {
			Log.log(Level.SEVERE, "Hash algorithm '" + digesterArg
					+ "' not supported. Using SHA1.", e);
			// Second attempt with SHA1; if that also fails, no digester can be built and the call
			// ends with an unchecked exception.
			try {
				return de.obvara.tools.digest.DigestTools.createDigester("SHA1");
			} catch (NoSuchAlgorithmException e2) {
				throw new IllegalStateException();
			}
		}
	}

	static public DigestAlgorithm getHashAlgorithm(final IArgs args, final String defaultName) {
		Object hashAlgorithm = args.get(ARG_DIGESTER);
		if (hashAlgorithm == null) {
			hashAlgorithm = defaultName;
		}
		// An absent entry is replaced by defaultName first, so null reaches the lookup only when
		// defaultName is null too.
		return getHashAlgorithm(hashAlgorithm);
	}

	static public DigestAlgorithm getHashAlgorithm(Object hashAlgorithmArg) {
		if (hashAlgorithmArg instanceof IDigester) {
			return DigestAlgorithm
					.lookupAlgorithm(((IDigester) hashAlgorithmArg)
							.getAlgorithmName());
		}
		if (hashAlgorithmArg instanceof DigestAlgorithm) {
			return ((DigestAlgorithm) hashAlgorithmArg);
		}
		// Other inputs are converted to a String through the converter registry; a failed
		// conversion is rethrown as IllegalArgumentException wrapping the cause.
		try {
			String algorithmName = (String) ConverterRegistry.get().convert(hashAlgorithmArg,
					String.class);
			return DigestAlgorithm.lookupAlgorithm(algorithmName);
		} catch (ConversionException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static public String getHashAlgorithmName(final IArgs args) {
		Object hashAlgorithmName = args.get(ARG_DIGESTER);
		if (hashAlgorithmName instanceof IDigester) {
			return ((IDigester) hashAlgorithmName).getAlgorithmName();
		}
		if (hashAlgorithmName instanceof String) {
			return (String) hashAlgorithmName;
		}
		// Unlike the other lookups, values such as a DigestAlgorithm are not converted here and
		// give null.
		return null;
	}

	static public String getHashAlgorithmName(String algorithmName,
			Collection<String> candidates) {
		// Null candidates means no restriction, so the given name is kept as it is.
		if (candidates != null) {
			if (algorithmName == null || !candidates.contains(algorithmName)) {
				algorithmName = getMostSecureHashAlgorithmName(candidates);
			}
		}
		// Covers a null name with no candidates, and an empty name, giving SHA256 as the default.
		if (StringTools.isEmpty(algorithmName)) {
			algorithmName = "SHA256";
		}
		return algorithmName;
	}

	/**
	 * Names are tested in a fixed order from strongest to weakest, and the first one present is
	 * returned. An empty collection, or one holding none of these names, yields SHA1; a null
	 * collection throws NullPointerException.
	 */
	static public String getMostSecureHashAlgorithmName(
			Collection<String> algorithmNames) {
		// @formatter:off
		if (algorithmNames.contains("SHA512")) {
			return "SHA512";
		}
		if (algorithmNames.contains("SHA384")) {
			return "SHA384";
		}
		if (algorithmNames.contains("SHA256")) {
			return "SHA256";
		}
		if (algorithmNames.contains("RIPEMD256")) {
			return "RIPEMD256";
		}
		if (algorithmNames.contains("SHA224")) {
			return "SHA224";
		}
		if (algorithmNames.contains("RIPEMD160")) {
			return "RIPEMD160";
		}
		return "SHA1";
		// @formatter:on
	}

	/**
	 * Same first-match scheme, applied to object identifiers; the final literal is returned when
	 * none of the listed identifiers is present.
	 */
	static public String getMostSecureHashAlgorithmOID(
			Collection<String> algorithmOIDs) {

		if (algorithmOIDs.contains("2.16.840.1.101.3.4.2.3")) {
			return "2.16.840.1.101.3.4.2.3";
		}
		if (algorithmOIDs.contains("2.16.840.1.101.3.4.2.2")) {
			return "2.16.840.1.101.3.4.2.2";
		}
		if (algorithmOIDs.contains("2.16.840.1.101.3.4.2.1")) {
			return "2.16.840.1.101.3.4.2.1";
		}
		if (algorithmOIDs.contains("1.3.36.3.2.3")) {
			return "1.3.36.3.2.3";
		}
		if (algorithmOIDs.contains("2.16.840.1.101.3.4.2.4")) {
			return "2.16.840.1.101.3.4.2.4";
		}
		if (algorithmOIDs.contains("1.3.36.3.2.1")) {
			return "1.3.36.3.2.1";
		}
		return "1.3.14.3.2.26";
	}

}
