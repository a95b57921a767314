/*
 * Keeps a registry of encryption algorithms keyed by name and OID. Each constructor call registers
 * the instance in the shared map, which is why the map is declared first. Lookups return the
 * registered entry or its canonical one, and getEncryptionAlgorithmName reduces a cipher
 * transformation string to its algorithm part.
 */
package de.obvara.security.algorithm.common;

import java.util.HashMap;
import java.util.Map;

public class EncryptionAlgorithm extends Algorithm {

	private final static Map<String, EncryptionAlgorithm> algorithms = new HashMap<>();

	public final static String NAME_EC = "EC";

	public final static String NAME_ECDSA = "ECDSA";

	public final static String NAME_RSA = "RSA";

	public final static String NAME_AES = "AES";

	public final static String NAME_UNKNOWN = "EncryptionAlgorithm.unknown";

	public final static String NAME_UNDEFINED = "EncryptionAlgorithm.undefined";

	public static final String OID_AES = "2.16.840.1.101.3.4.1";

	/**
	 * Each constant here passes 16 for both block size and key size and a null canonical, so each
	 * is its own canonical. Only ALG_AES has a distinct OID and can also be found by it.
	 */
	public final static EncryptionAlgorithm ALG_EC = new EncryptionAlgorithm(NAME_EC, "", 16, 16, null);

	public final static EncryptionAlgorithm ALG_ECDSA = new EncryptionAlgorithm(NAME_ECDSA, "", 16, 16, null);

	public final static EncryptionAlgorithm ALG_RSA = new EncryptionAlgorithm(NAME_RSA, "", 16, 16, null);

	public final static EncryptionAlgorithm ALG_AES = new EncryptionAlgorithm(NAME_AES, OID_AES, 16, 16, null);

	public final static EncryptionAlgorithm ALG_UNDEFINED = new EncryptionAlgorithm(NAME_UNDEFINED, "", 16, 16, null);

	public final static EncryptionAlgorithm ALG_UNKNOWN = new EncryptionAlgorithm(NAME_UNKNOWN, "", 16, 16, null);

	/**
	 * Cuts at the first slash, so AES/CBC/PKCS5Padding gives AES and AESWrap/ECB gives AESWrap.
	 * Without a slash, aeswrap in any letter case maps to AES, and other names pass through
	 * unchanged. A null name throws NullPointerException.
	 */
	public static String getEncryptionAlgorithmName(String name) {
		int index = name.indexOf('/');
		if (index >= 0) {
			return name.substring(0, index);
		}
		if ("aeswrap".equalsIgnoreCase(name)) {
			return NAME_AES;
		}
		return name;
	}

	public static EncryptionAlgorithm lookupAlgorithm(final String name) {
		return algorithms.get(name);
	}

	public static EncryptionAlgorithm lookupAlgorithmCanonical(final String name) {
		final EncryptionAlgorithm result = algorithms.get(name);
		return result == null ? null : result.getCanonical();
	}

	protected static void register(final EncryptionAlgorithm algorithm) {
		algorithms.put(algorithm.getName(), algorithm);
		algorithms.putIfAbsent(algorithm.getOid(), algorithm);
	}

	private final int blockSize;

	private final int keySize;

	protected EncryptionAlgorithm(String name, String oid, int blockSize, int keySize, EncodingAlgorithm canonical) {
		super(name, oid, canonical);
		this.blockSize = blockSize;
		this.keySize = keySize;
		register(this);
	}

	public int getBlockSize() {
		return blockSize;
	}

	@Override
	public EncryptionAlgorithm getCanonical() {
		return (EncryptionAlgorithm) super.getCanonical();
	}

	public int getKeySize() {
		return keySize;
	}

}
