/*
 * Keeps a registry of message digest algorithms keyed by both name and OID, with alias entries
 * that point at a canonical constant. Every constructor call registers the new instance in the
 * shared static map, so the map must be initialized before the constants and the alias block must
 * come after them. Lookups either return the registered entry as is or step to its canonical
 * constant. The contains and toList methods and the list lookups add comma-separated name handling
 * on top.
 */
package de.obvara.security.algorithm.common;

import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DigestAlgorithm extends Algorithm {

	/**
	 * Static fields initialize in textual order and each constructor writes into this map, so it
	 * has to stay declared above the first ALG_ constant or registration would hit a null map.
	 */
	private final static Map<String, DigestAlgorithm> algorithms = new HashMap<>();

	public final static String NAME_MD2 = "MD2";

	public final static String NAME_MD4 = "MD4";

	public final static String NAME_MD5 = "MD5";

	public final static String NAME_SHA1 = "SHA-1";

	public final static String NAME_SHA224 = "SHA-224";

	public final static String NAME_SHA256 = "SHA-256";

	public final static String NAME_SHA384 = "SHA-384";

	public final static String NAME_SHA512 = "SHA-512";

	public final static String NAME_RIPEMD128 = "RIPEMD128";

	public final static String NAME_RIPEMD160 = "RIPEMD160";

	public final static String NAME_RIPEMD256 = "RIPEMD256";

	public final static String NAME_SHA3_224 = "SHA3-224";

	public final static String NAME_SHA3_256 = "SHA3-256";

	public final static String NAME_SHA3_384 = "SHA3-384";

	public final static String NAME_SHA3_512 = "SHA3-512";

	public final static String NAME_WHIRLPOOL = "WHIRLPOOL";

	public final static String NAME_UNDEFINED = "DigestAlgorithm.undefined";

	public final static String NAME_UNKNOWN = "DigestAlgorithm.unknown";

	public final static String OID_MD2 = "1.2.840.113549.2.2";

	public final static String OID_MD4 = "1.2.840.113549.2.4";

	public final static String OID_MD5 = "1.2.840.113549.2.5";

	public final static String OID_SHA1 = "1.3.14.3.2.26";

	public final static String OID_SHA224 = "2.16.840.1.101.3.4.2.4";

	public final static String OID_SHA256 = "2.16.840.1.101.3.4.2.1";

	public final static String OID_SHA384 = "2.16.840.1.101.3.4.2.2";

	public final static String OID_SHA512 = "2.16.840.1.101.3.4.2.3";

	public final static String OID_RIPEMD128 = "1.3.36.3.2.2";

	public final static String OID_RIPEMD160 = "1.3.36.3.2.1";

	public final static String OID_RIPEMD256 = "1.3.36.3.2.3";

	public final static String OID_SHA3_224 = "2.16.840.1.101.3.4.2.7";

	public final static String OID_SHA3_256 = "2.16.840.1.101.3.4.2.8";

	public final static String OID_SHA3_384 = "2.16.840.1.101.3.4.2.9";

	public final static String OID_SHA3_512 = "2.16.840.1.101.3.4.2.10";

	public final static String OID_WHIRLPOOL = "1.0.10118.3.0.55";

	/**
	 * The third argument is the size, which for these standard digests equals the output length in
	 * bytes (16 for MD5, 20 for SHA-1, 32 for SHA-256); the fourth is a strength value that is
	 * stored unchanged.
	 */
	public final static DigestAlgorithm ALG_MD2 = new DigestAlgorithm(NAME_MD2, OID_MD2, 16, 10, null);

	public final static DigestAlgorithm ALG_MD4 = new DigestAlgorithm(NAME_MD4, OID_MD4, 16, 11, null);

	public final static DigestAlgorithm ALG_MD5 = new DigestAlgorithm(NAME_MD5, OID_MD5, 16, 12, null);

	public final static DigestAlgorithm ALG_SHA1 = new DigestAlgorithm(NAME_SHA1, OID_SHA1, 20, 10, null);

	public final static DigestAlgorithm ALG_SHA224 = new DigestAlgorithm(NAME_SHA224, OID_SHA224, 28, 30, null);

	public final static DigestAlgorithm ALG_SHA256 = new DigestAlgorithm(NAME_SHA256, OID_SHA256, 32, 50, null);

	public final static DigestAlgorithm ALG_SHA384 = new DigestAlgorithm(NAME_SHA384, OID_SHA384, 48, 60, null);

	public final static DigestAlgorithm ALG_SHA512 = new DigestAlgorithm(NAME_SHA512, OID_SHA512, 64, 70, null);

	public final static DigestAlgorithm ALG_RIPEMD128 = new DigestAlgorithm(NAME_RIPEMD128, OID_RIPEMD128, 16, 10,
			null);

	public final static DigestAlgorithm ALG_RIPEMD160 = new DigestAlgorithm(NAME_RIPEMD160, OID_RIPEMD160, 20, 20,
			null);

	public final static DigestAlgorithm ALG_RIPEMD256 = new DigestAlgorithm(NAME_RIPEMD256, OID_RIPEMD256, 32, 40,
			null);

	public final static DigestAlgorithm ALG_SHA3_224 = new DigestAlgorithm(NAME_SHA3_224, OID_SHA3_224, 28, 30, null);

	public final static DigestAlgorithm ALG_SHA3_256 = new DigestAlgorithm(NAME_SHA3_256, OID_SHA3_256, 32, 50, null);

	public final static DigestAlgorithm ALG_SHA3_384 = new DigestAlgorithm(NAME_SHA3_384, OID_SHA3_384, 48, 60, null);

	public final static DigestAlgorithm ALG_SHA3_512 = new DigestAlgorithm(NAME_SHA3_512, OID_SHA3_512, 64, 70, null);

	public final static DigestAlgorithm ALG_WHIRLPOOL = new DigestAlgorithm(NAME_WHIRLPOOL, OID_WHIRLPOOL, 64, 60,
			null);

	/**
	 * The undefined and unknown markers use their name as OID, so both registry keys are that one
	 * string, with size and strength 0.
	 */
	public final static DigestAlgorithm ALG_UNDEFINED = new DigestAlgorithm(NAME_UNDEFINED, NAME_UNDEFINED, 0, 0, null);

	public final static DigestAlgorithm ALG_UNKNOWN = new DigestAlgorithm(NAME_UNKNOWN, NAME_UNKNOWN, 0, 0, null);

	/**
	 * Compares canonical instances by identity, so any alias or OID matches: for the target
	 * 1.3.14.3.2.26 and the list entry SHA1, both resolve to ALG_SHA1 and the result is true. An
	 * unregistered target returns false before the loop; list entries are looked up as given,
	 * without trimming.
	 */
	public static boolean contains(final Collection<String> algorithmNames, final String algorithmName) {
		final DigestAlgorithm algorithm = lookupAlgorithmCanonical(algorithmName);
		if (algorithm == null) {
			return false;
		}
		for (final String tempName : algorithmNames) {
			final DigestAlgorithm tempAlgorithm = DigestAlgorithm.lookupAlgorithmCanonical(tempName);
			if (algorithm == tempAlgorithm) {
				return true;
			}
		}
		return false;
	}

	public static boolean contains(final String algorithmNames, final String algorithmName) {
		return contains(toList(algorithmNames), algorithmName);
	}

	/**
	 * Returns a fresh copy of the map values. Constants appear once per key, so ALG_SHA1 shows up
	 * under both its name and its OID, and aliases are included.
	 */
	public static List<Algorithm> getAlgorithms() {
		return new ArrayList<>(algorithms.values());
	}

	public static DigestAlgorithm lookupAlgorithm(final String name) {
		return algorithms.get(name);
	}

	/**
	 * Unlike lookupAlgorithm, which returns the alias entry itself (named SHA1), this steps to the
	 * canonical constant (named SHA-1); unknown names give null.
	 */
	public static DigestAlgorithm lookupAlgorithmCanonical(final String name) {
		final DigestAlgorithm result = algorithms.get(name);
		return result == null ? null : result.getCanonical();
	}

	public static String lookupAlgorithmName(final String name) {
		final DigestAlgorithm algo = algorithms.get(name);
		return algo == null ? null : algo.getCanonicalName();
	}

	/**
	 * Unknown names are dropped and duplicates kept: SHA1,SHA-1 yields SHA-1 twice.
	 */
	public static List<String> lookupAlgorithmNames(final String names) {
		final List<String> result = new ArrayList<>();
		final List<DigestAlgorithm> tempAlgorithms = lookupAlgorithms(names);
		for (final DigestAlgorithm tempAlgorithm : tempAlgorithms) {
			result.add(tempAlgorithm.getCanonicalName());
		}
		return result;
	}

	/**
	 * Each name is trimmed before lookup; a null list yields the immutable empty list.
	 */
	public static List<DigestAlgorithm> lookupAlgorithms(final List<String> names) {
		if (names == null) {
			return Collections.emptyList();
		}
		final List<DigestAlgorithm> result = new ArrayList<>();
		for (final String tempName : names) {
			final DigestAlgorithm tempAlgorithm = lookupAlgorithm(tempName.trim());
			if (tempAlgorithm != null) {
				result.add(tempAlgorithm);
			}
		}
		return result;
	}

	public static List<DigestAlgorithm> lookupAlgorithms(final String names) {
		if (StringTools.isEmpty(names)) {
			return Collections.emptyList();
		}
		return lookupAlgorithms(toList(names));
	}

	public static String lookupOID(final String name) {
		final DigestAlgorithm algorithm = lookupAlgorithmCanonical(name);
		return algorithm == null ? null : algorithm.getOid();
	}

	/**
	 * A later instance with the same name overwrites the name key, while the OID key keeps
	 * whichever instance claimed it first. Aliases copy their canonical's OID and are registered
	 * later, so OID lookups stay on the canonical constant.
	 */
	protected static void register(final DigestAlgorithm algorithm) {
		algorithms.put(algorithm.getName(), algorithm);
		algorithms.putIfAbsent(algorithm.getOid(), algorithm);
	}

	/**
	 * Splits on commas, skips pieces that StringTools.isEmpty rejects and trims the rest, so "MD5,
	 * SHA1" gives MD5 and SHA1.
	 */
	public static List<String> toList(final String names) {
		if (StringTools.isEmpty(names)) {
			return Collections.emptyList();
		}
		final ArrayList<String> result = new ArrayList<>();
		for (final String name : names.split(",")) {
			if (!StringTools.isEmpty(name)) {
				result.add(name.trim());
			}
		}
		return result;
	}

	static {
		// Aliases are created here, after all ALG_ constants exist, because the alias constructor
		// reads the target's OID, size and strength; each alias adds only a new name key.
		new DigestAlgorithm("MD-2", ALG_MD2);
		new DigestAlgorithm("MD-4", ALG_MD4);
		new DigestAlgorithm("MD-5", ALG_MD5);
		new DigestAlgorithm("SHA1", ALG_SHA1);
		new DigestAlgorithm("SHA224", ALG_SHA224);
		new DigestAlgorithm("SHA256", ALG_SHA256);
		new DigestAlgorithm("SHA384", ALG_SHA384);
		new DigestAlgorithm("SHA512", ALG_SHA512);
		new DigestAlgorithm("RIPEMD-128", ALG_RIPEMD128);
		new DigestAlgorithm("RIPEMD-160", ALG_RIPEMD160);
		new DigestAlgorithm("RIPEMD-256", ALG_RIPEMD256);
	}

	private final int size;

	private final int strength;

	/**
	 * An alias copies OID, size and strength from its target and names it as canonical, so under
	 * the OID-based equality it compares equal to that target.
	 */
	public DigestAlgorithm(final String name, final DigestAlgorithm aliased) {
		this(name, aliased.getOid(), aliased.getSize(), aliased.getStrength(), aliased);
	}

	/**
	 * A null canonical makes the instance its own canonical. Registration comes last in
	 * construction, after size and strength are set.
	 */
	public DigestAlgorithm(String name, String oid, int size, int strength, DigestAlgorithm canonical) {
		super(name, oid, canonical);
		this.size = size;
		this.strength = strength;
		register(this);
	}

	@Override
	public DigestAlgorithm getCanonical() {
		return (DigestAlgorithm) super.getCanonical();
	}

	public int getSize() {
		return size;
	}

	public int getStrength() {
		return strength;
	}

}
