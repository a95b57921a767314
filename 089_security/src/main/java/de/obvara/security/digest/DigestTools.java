package de.obvara.security.digest;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.security.NoSuchAlgorithmException;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains utility methods for message digest algorithms.
 */
public class DigestTools {

	private static final Logger Log = LoggerFactory.getLogger(DigestTools.class);

	/**
	 * Check the given bytes if they fit the given hash algorithm.
	 * 
	 * @param hash
	 *            the hash bytes
	 * @param hashAlgorithm
	 *            the hash algorithm name.
	 */
	public static void checkHash(byte[] hash, String hashAlgorithm) {
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(hashAlgorithm);
		// A digest whose length does not match the algorithm size is rejected. For SHA-256, for
		// example, 32 bytes are expected.
		if (hash.length != algorithm.getSize()) {
			throw new IllegalArgumentException("Invalid digest value length");
		}
	}

	/**
	 * The "digester" argument overrides defaultValue. It may be an IDigester, a DigestAlgorithm or
	 * anything convertible to a name.
	 */
	public static IDigester getDigester(IArgs args, String defaultValue) {
		Object value = args.get("digester");
		if (value == null) {
			value = defaultValue;
		}
		return DigestTools.getDigester(value);
	}

	/**
	 * As {@link #getDigester(IArgs, String)}, but the algorithm must be one of
	 * <code>allowedAlgorithmNames</code> (compared by canonical name); a digester object given
	 * in the arguments is taken as it is.
	 */
	public static IDigester getDigester(IArgs args, String defaultValue,
			Collection<String> allowedAlgorithmNames) {
		Object value = args.get("digester");
		if (value == null) {
			value = defaultValue;
		}
		if (!(value instanceof IDigester) && allowedAlgorithmNames != null
				&& !DigestAlgorithm.contains(allowedAlgorithmNames, getHashAlgorithmName(value))) {
			throw new IllegalArgumentException("hash algorithm " + value + " not allowed");
		}
		return DigestTools.getDigester(value);
	}

	public static IDigester getDigester(Object value) {
		if (value instanceof IDigester) {
			return (IDigester) value;
		}
		if (value instanceof DigestAlgorithm) {
			value = ((DigestAlgorithm) value).getCanonicalName();
		}
		try {
			String algorithmName = ConverterRegistry.get().convert(value, String.class);
			String canonicalName = DigestAlgorithm.lookupAlgorithmName(algorithmName);
			return de.obvara.tools.digest.DigestTools.createDigester(canonicalName);
		} catch (ConversionException | NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("hash algorithm " + value + " invalid", e);
		}
	}

	/**
	 * Every failure, including an unknown algorithm, falls back to SHA-1 with only a warning.
	 */
	public static IDigester getDigesterOrSha1(IArgs args, String defaultValue) {
		try {
			return DigestTools.getDigester(args, defaultValue);
		} catch (Exception e) {
			Log.warn("fall back to SHA1 ({})", e.getLocalizedMessage(), e);
			return DigestTools.getDigester("SHA-1");
		}
	}

	/**
	 * Get the IDigester from the args. If no IDigester can be created, create
	 * a new one using SHA1.
	 * 
	 * @param args
	 *            The {@link IArgs} used to configure the corresponding process.
	 * @param defaultValue
	 *            The default value if none was given in args.
	 * @param supportedDigestAlgorithms
	 *            The allowed digest algorithms
	 * @return The {@link IDigester}
	 */
	public static IDigester getDigesterOrSha1(IArgs args, String defaultValue,
			Collection<String> supportedDigestAlgorithms) {
		Object digester = args.get("digester");
		if (digester == null) {
			digester = defaultValue;
		}
		if (digester instanceof IDigester) {
			return (IDigester) digester;
		}
		try {
			String algorithmName = ConverterRegistry.get().convert(digester, String.class);
			// An empty or unsupported name is replaced, so the digester created may differ from
			// the one requested.
			String tempName = getSupportedHashAlgorithmName(algorithmName, supportedDigestAlgorithms);
			if (tempName != null && algorithmName != null && !tempName.equals(algorithmName)) {
				Log.warn("Hash algorithm {} not supported, using algorithm {}", algorithmName, tempName);
			}
			return de.obvara.tools.digest.DigestTools.createDigester(tempName);
		} catch (ConversionException | NoSuchAlgorithmException e) {
			Log.warn("fall back to SHA1 ({})", e.getLocalizedMessage(), e);
			return DigestTools.getDigester("SHA-1");
		}
	}

	/**
	 * Get the HashAlgorithm, depending on the given Object. If the given
	 * Object's class implements IDigester, getAlgorithmName will be called to
	 * find out the name, otherwise the Object will be converted directly.
	 * 
	 * @param args
	 *            The {@link IArgs} used to configure the corresponding process.
	 * @param defaultValue
	 *            The default value if none was given in args.
	 * @return The {@link DigestAlgorithm}
	 */
	public static DigestAlgorithm getHashAlgorithm(IArgs args, String defaultValue) {
		Object value = args.get("digester");
		if (value == null) {
			value = defaultValue;
		}
		return DigestTools.getHashAlgorithm(value);
	}

	/**
	 * Get the HashAlgorithm, depending on the given Object. If the given
	 * Object's class implements IDigester, getAlgorithmName will be called to
	 * find out the name, otherwise the Object will be converted directly.
	 * 
	 * @param value
	 *            The Object to work on.
	 * @return The {@link DigestAlgorithm}
	 */
	public static DigestAlgorithm getHashAlgorithm(Object value) {
		if (value instanceof IDigester) {
			return DigestAlgorithm.lookupAlgorithmCanonical(((IDigester) value).getAlgorithmName());
		}
		if (value instanceof DigestAlgorithm) {
			return ((DigestAlgorithm) value).getCanonical();
		}
		try {
			String algorithmName = ConverterRegistry.get().convert(value, String.class);
			return DigestAlgorithm.lookupAlgorithmCanonical(algorithmName);
		} catch (ConversionException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Get the hash algorithm name, depending on the given Object. If the given
	 * Object's class implements IDigester, getAlgorithmName will be called to
	 * find out the name, otherwise the Object will be converted directly.
	 * 
	 * @param args
	 *            The {@link IArgs} used to configure the corresponding process.
	 * @param defaultValue
	 *            The default value if none was given in args.
	 * @return The digest algorithm name
	 */
	public static String getHashAlgorithmName(IArgs args, String defaultValue) {
		Object value = args.get("digester");
		if (value == null) {
			value = defaultValue;
		}
		return DigestTools.getHashAlgorithmName(value);
	}

	/**
	 * Get the hash algorithm name, depending on the given Object. If the given
	 * Object's class implements IDigester, getAlgorithmName will be called to
	 * find out the name, otherwise the Object will be converted directly.
	 * 
	 * @param value
	 *            The Object to work on.
	 * @return The digest algorithm name
	 */
	public static String getHashAlgorithmName(Object value) {
		if (value instanceof IDigester) {
			return DigestAlgorithm.lookupAlgorithmName(((IDigester) value).getAlgorithmName());
		}
		if (value instanceof DigestAlgorithm) {
			return ((DigestAlgorithm) value).getCanonicalName();
		}
		try {
			String algorithmName = ConverterRegistry.get().convert(value, String.class);
			return DigestAlgorithm.lookupAlgorithmName(algorithmName);
		} catch (ConversionException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Return the most secure digest Algorithm (strongest hash) of the given
	 * AlgorithmNames.
	 * 
	 * @param algorithmNames
	 *            A list of Hash-Algorithm names.
	 * @return The most secure Hash-Algorithm name (strongest hash)
	 */
	public static String getMostSecureHashAlgorithmName(Collection<String> algorithmNames) {
		// SHA-1 is the floor. An empty collection, or one holding only weaker algorithms, yields
		// SHA-1.
		DigestAlgorithm result = DigestAlgorithm.ALG_SHA1;
		for (String name : algorithmNames) {
			// Every name must be known, because a null lookup result fails on getStrength.
			DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithmCanonical(name);
			if (algorithm.getStrength() > result.getStrength()) {
				result = algorithm;
			}
		}
		return result.getName();
	}

	/**
	 * Return the most secure digest Algorithm (strongest hash) of the given
	 * AlgorithmOIDs.
	 * 
	 * @param digestOIDs
	 *            A list of Hash-Algorithm-OIDs.
	 * @return The most secure Hash-Algorithm-OID (strongest hash)
	 */
	public static String getMostSecureHashAlgorithmOID(Collection<String> digestOIDs) {
		DigestAlgorithm result = DigestAlgorithm.ALG_SHA1;
		for (String name : digestOIDs) {
			// Looked up by the same canonical lookup as names, so each entry must resolve to a
			// known algorithm.
			DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithmCanonical(name);
			if (algorithm.getStrength() > result.getStrength()) {
				result = algorithm;
			}
		}
		return result.getOid();
	}

	/**
	 * Return SHA-256, if <code>supportedDigestAlgorithms</code> is
	 * <code>null</code> or empty or if no algorithm is given. If the given
	 * <code>algorithmName</code> does not match one of the supported
	 * algorithms, the most secure supported algorithm is returned. Otherwise
	 * the given algorithmName is returned.
	 * 
	 * @param algorithmName
	 *            The Digest-Algorithm name to use, if valid
	 * @param supportedDigestAlgorithms
	 *            The supported {@link DigestAlgorithm algorithm} names
	 * @return The Digest-Algorithm to use
	 */
	public static String getSupportedHashAlgorithmName(String algorithmName,
			Collection<String> supportedDigestAlgorithms) {
		// This default deliberately ignores the supported list when no algorithm is requested.
		if (supportedDigestAlgorithms == null || supportedDigestAlgorithms.isEmpty() ||
				StringTools.isEmpty(algorithmName)) {
			return "SHA-256";
		}
		if (!DigestAlgorithm.contains(supportedDigestAlgorithms, algorithmName)) {
			algorithmName = getMostSecureHashAlgorithmName(supportedDigestAlgorithms);
		}
		return algorithmName;
	}

}
