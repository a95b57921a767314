/*
 * Name constants for encryption algorithms, plus a static name-and-OID registry for
 * EncryptionAlgorithm instances that works the same way as the digest registry.
 */
package de.obvara.security.algorithm.common;

import java.util.HashMap;
import java.util.Map;

public class EncryptionAlgorithm extends Algorithm {

    /**
     * Holds entries under both names and OIDs, and is filled only by register.
     */
    private static final Map<String, EncryptionAlgorithm> algorithms = new HashMap<>();

    public static final String NAME_EC = "EC"; //$NON-NLS-1$

    public static final String NAME_ECDSA = "ECDSA"; //$NON-NLS-1$

    public static final String NAME_RSA = "RSA"; //$NON-NLS-1$

    public static final String NAME_AES = "AES"; //$NON-NLS-1$

    public static final String NAME_UNKNOWN = "EncryptionAlgorithm.unknown"; //$NON-NLS-1$

    public static final String NAME_UNDEFINED = "EncryptionAlgorithm.undefined"; //$NON-NLS-1$

    public static final String JCA_EC = "EC"; //$NON-NLS-1$

    /** The algorithm to use for EC DSS signatures */
    public static final String JCA_ECDSA = "ECDSA"; //$NON-NLS-1$

    public static final String JCA_RSA = "RSA"; //$NON-NLS-1$

    /**
     * Returns null for any name or OID that register has not stored.
     */
    public static EncryptionAlgorithm lookupAlgorithm(String name) {
        return algorithms.get(name);
    }

    /**
     * As in the digest registry, the first instance stored under an OID is reused as the value for
     * every later name with that OID.
     */
    protected static void register(EncryptionAlgorithm algo) {
        EncryptionAlgorithm encryptionAlgorithm = algo;
        EncryptionAlgorithm existing = algorithms.get(algo.getOid());
        if (existing != null) {
            encryptionAlgorithm = existing;
        }
        algorithms.put(algo.getName(), encryptionAlgorithm);
        algorithms.put(algo.getOid(), encryptionAlgorithm);
    }

    protected EncryptionAlgorithm(String name, String canonicalName, String oid) {
        super(name, canonicalName, oid);
    }
}
