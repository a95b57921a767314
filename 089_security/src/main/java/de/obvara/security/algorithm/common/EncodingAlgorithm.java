/*
 * Keeps a registry of signature encoding schemes such as PKCS#1 padding, PSS and OAEP, built like
 * the digest registry: each construction registers itself by name and OID, and aliases point to a
 * canonical constant. None of the constants carries an OID, so equality goes by name and lookups
 * are meaningful only by name.
 */
package de.obvara.security.algorithm.common;

import java.util.HashMap;
import java.util.Map;

public class EncodingAlgorithm extends Algorithm {

	/**
	 * Must stay above the constants, because each constructor writes into this map during static
	 * initialization.
	 */
	private final static Map<String, EncodingAlgorithm> algorithms = new HashMap<>();

	public final static String NAME_PKCS1Type1 = "PKCS1Type1";

	public final static String NAME_PKCS1Type2 = "PKCS1Type2";

	public final static String NAME_ISO9796_2_S1 = "ISO9796-2-S1";

	public final static String NAME_Dinsig9769 = "Dinsig9796";

	public final static String NAME_PSS = "PSS";

	public final static String NAME_OAEP = "OAEP";

	public final static String NAME_X509 = "X509";

	public final static String NAME_NONE = "EncodingAlgorithm.none";

	public final static String NAME_UNDEFINED = "EncodingAlgorithm.undefined";

	public final static String NAME_UNKNOWN = "EncodingAlgorithm.unknown";

	public final static EncodingAlgorithm ALG_PKCS1Type1 = new EncodingAlgorithm(NAME_PKCS1Type1, null, null);

	public final static EncodingAlgorithm ALG_PKCS1Type2 = new EncodingAlgorithm(NAME_PKCS1Type2, null, null);

	public final static EncodingAlgorithm ALG_ISO9796_2_S1 = new EncodingAlgorithm(NAME_ISO9796_2_S1, null, null);

	public final static EncodingAlgorithm ALG_Dinsig9769 = new EncodingAlgorithm(NAME_Dinsig9769, null, null);

	public final static EncodingAlgorithm ALG_PSS = new EncodingAlgorithm(NAME_PSS, null, null);

	public final static EncodingAlgorithm ALG_OAEP = new EncodingAlgorithm(NAME_OAEP, null, null);

	public final static EncodingAlgorithm ALG_NONE = new EncodingAlgorithm(NAME_NONE, null, null);

	public final static EncodingAlgorithm ALG_UNDEFINED = new EncodingAlgorithm(NAME_UNDEFINED, null, null);

	public final static EncodingAlgorithm ALG_UNKNOWN = new EncodingAlgorithm(NAME_UNKNOWN, null, null);

	public static EncodingAlgorithm lookupAlgorithm(final String name) {
		return algorithms.get(name);
	}

	public static EncodingAlgorithm lookupAlgorithmCanonical(final String name) {
		final EncodingAlgorithm result = algorithms.get(name);
		return result == null ? null : result.getCanonical();
	}

	protected static void register(final EncodingAlgorithm algorithm) {
		algorithms.put(algorithm.getName(), algorithm);
		algorithms.putIfAbsent(algorithm.getOid(), algorithm);
	}

	static {
		// Alternate spellings resolve through lookupAlgorithmCanonical to the canonical constants:
		// ISO9796p2s1 to ALG_ISO9796_2_S1, EMSA-PSS to ALG_PSS, and the third gives ALG_NONE an
		// empty-name alias. These run after the constants exist because the alias constructor
		// reads the target's OID.
		new EncodingAlgorithm("ISO9796p2s1", ALG_ISO9796_2_S1);
		new EncodingAlgorithm("EMSA-PSS", ALG_PSS);
		new EncodingAlgorithm("", ALG_NONE);
	}

	/**
	 * Protected, so aliases can be created only from this package or from subclasses; the public
	 * constructor takes an explicit canonical instead.
	 */
	protected EncodingAlgorithm(final String name, final EncodingAlgorithm aliased) {
		this(name, aliased.getOid(), aliased);
	}

	public EncodingAlgorithm(String name, String oid, EncodingAlgorithm canonical) {
		super(name, oid, canonical);
		register(this);
	}

	@Override
	public EncodingAlgorithm getCanonical() {
		return (EncodingAlgorithm) super.getCanonical();
	}

}
