/*
 * Registry of message digest algorithms with their digest lengths, keyed by both name and OID in
 * one static map. Each constructor call registers the new instance, so class initialization fills
 * the map first with the primary instances and then with alias names that resolve to those same
 * primaries. Lookups, comma-separated list parsing and the membership check all go through this
 * map, so the names, aliases and OID of one algorithm resolve to a single shared object that can
 * be compared by identity.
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
     * Must be initialized before the constants below, because their constructors register into it
     * during static initialization; declared after them, it would still be null at that point.
     */
    private static final Map<String, DigestAlgorithm> algorithms = new HashMap<>();

    public static final String JCA_MD2 = "MD2"; //$NON-NLS-1$

    public static final String JCA_MD4 = "MD4"; //$NON-NLS-1$

    public static final String JCA_MD5 = "MD5"; //$NON-NLS-1$

    public static final String JCA_SHA1 = "SHA1"; //$NON-NLS-1$

    public static final String JCA_SHA224 = "SHA224"; //$NON-NLS-1$

    public static final String JCA_SHA256 = "SHA256"; //$NON-NLS-1$

    public static final String JCA_SHA384 = "SHA384"; //$NON-NLS-1$

    public static final String JCA_SHA512 = "SHA512"; //$NON-NLS-1$

    public static final String JCA_RIPEMD128 = "RIPEMD128"; //$NON-NLS-1$

    public static final String JCA_RIPEMD160 = "RIPEMD160"; //$NON-NLS-1$

    public static final String JCA_RIPEMD256 = "RIPEMD256"; //$NON-NLS-1$

    public static final String OID_MD2 = "1.2.840.113549.2.2"; //$NON-NLS-1$

    public static final String OID_MD4 = "1.2.840.113549.2.4"; //$NON-NLS-1$

    public static final String OID_MD5 = "1.2.840.113549.2.5"; //$NON-NLS-1$

    public static final String OID_SHA1 = "1.3.14.3.2.26"; //$NON-NLS-1$

    public static final String OID_SHA224 = "2.16.840.1.101.3.4.2.4"; //$NON-NLS-1$

    public static final String OID_SHA256 = "2.16.840.1.101.3.4.2.1"; //$NON-NLS-1$

    public static final String OID_SHA384 = "2.16.840.1.101.3.4.2.2"; //$NON-NLS-1$

    public static final String OID_SHA512 = "2.16.840.1.101.3.4.2.3"; //$NON-NLS-1$

    public static final String OID_RIPEMD128 = "1.3.36.3.2.2"; //$NON-NLS-1$

    public static final String OID_RIPEMD160 = "1.3.36.3.2.1"; //$NON-NLS-1$

    public static final String OID_RIPEMD256 = "1.3.36.3.2.3"; //$NON-NLS-1$

    /**
     * Primary instances, whose name equals their canonical name and whose size is the digest
     * length in bytes. Because they are created first, each one becomes the value stored under its
     * OID.
     */
    public static final DigestAlgorithm MD2 = new DigestAlgorithm(JCA_MD2, JCA_MD2, OID_MD2, 16);

    public static final DigestAlgorithm MD4 = new DigestAlgorithm(JCA_MD4, JCA_MD4, OID_MD4, 16);

    public static final DigestAlgorithm MD5 = new DigestAlgorithm(JCA_MD5, JCA_MD5, OID_MD5, 16);

    public static final DigestAlgorithm SHA1 = new DigestAlgorithm(JCA_SHA1, JCA_SHA1, OID_SHA1, 20);

    public static final DigestAlgorithm SHA224 = new DigestAlgorithm(JCA_SHA224, JCA_SHA224, OID_SHA224, 28);

    public static final DigestAlgorithm SHA256 = new DigestAlgorithm(JCA_SHA256, JCA_SHA256, OID_SHA256, 32);

    public static final DigestAlgorithm SHA384 = new DigestAlgorithm(JCA_SHA384, JCA_SHA384, OID_SHA384, 48);

    public static final DigestAlgorithm SHA512 = new DigestAlgorithm(JCA_SHA512, JCA_SHA512, OID_SHA512, 64);

    public static final DigestAlgorithm RIPEMD128 = new DigestAlgorithm(JCA_RIPEMD128, JCA_RIPEMD128, OID_RIPEMD128,
            16);

    public static final DigestAlgorithm RIPEMD160 = new DigestAlgorithm(JCA_RIPEMD160, JCA_RIPEMD160, OID_RIPEMD160,
            20);

    public static final DigestAlgorithm RIPEMD256 = new DigestAlgorithm(JCA_RIPEMD256, JCA_RIPEMD256, OID_RIPEMD256,
            32);

    static {
        // alias names, registered onto the instances above by OID
        new DigestAlgorithm("MD-2", JCA_MD2, OID_MD2, 16); //$NON-NLS-1$
        // Since register finds the primary by OID, each alias object is dropped once its name is
        // mapped, so lookupAlgorithm("SHA-256") returns SHA256, whose getName() is "SHA256". These
        // calls must stay after the primaries, or the alias would become the stored instance.
        new DigestAlgorithm("MD-4", JCA_MD4, OID_MD4, 16); //$NON-NLS-1$
        new DigestAlgorithm("MD-5", JCA_MD5, OID_MD5, 16); //$NON-NLS-1$
        new DigestAlgorithm("SHA-1", JCA_SHA1, OID_SHA1, 20); //$NON-NLS-1$
        new DigestAlgorithm("SHA-224", JCA_SHA224, OID_SHA224, 28); //$NON-NLS-1$
        new DigestAlgorithm("SHA-256", JCA_SHA256, OID_SHA256, 32); //$NON-NLS-1$
        new DigestAlgorithm("SHA-384", JCA_SHA384, OID_SHA384, 48); //$NON-NLS-1$
        new DigestAlgorithm("SHA-512", JCA_SHA512, OID_SHA512, 64); //$NON-NLS-1$
        new DigestAlgorithm("RIPEMD-128", JCA_RIPEMD128, OID_RIPEMD128, 16); //$NON-NLS-1$
        new DigestAlgorithm("RIPEMD-160", JCA_RIPEMD160, OID_RIPEMD160, 20); //$NON-NLS-1$
        new DigestAlgorithm("RIPEMD-256", JCA_RIPEMD256, OID_RIPEMD256, 32); //$NON-NLS-1$
    }

    /**
     * Compares registered instances by identity, so aliases and OIDs match: for the list [SHA-1,
     * SHA256] and the name "SHA-256", both "SHA256" and "SHA-256" resolve to the SHA256 instance,
     * so the result is true.
     */
    public static boolean contains(Collection<String> mdAlgorithms, String algorithmToCheck) {
        DigestAlgorithm digestAlgorithmToCheck = lookupAlgorithm(algorithmToCheck);
        for (String algorithm : mdAlgorithms) {
            DigestAlgorithm digestAlgorithm = lookupAlgorithm(algorithm);
            if (digestAlgorithmToCheck == digestAlgorithm) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the comma-separated list with toList before checking.
     */
    public static boolean contains(String mdAlgorithms, String algorithmToCheck) {
        return contains(toList(mdAlgorithms), algorithmToCheck);
    }

    /**
     * Does an exact, case-sensitive key match on either a name or an OID, and returns null for
     * anything unregistered.
     */
    public static DigestAlgorithm lookupAlgorithm(String name) {
        return algorithms.get(name);
    }

    /**
     * Resolves the name, then looks up its canonical name; returns null when the first lookup
     * fails.
     */
    public static DigestAlgorithm lookupAlgorithmCanonical(String algorithm) {
        DigestAlgorithm digestAlgorithm = algorithms.get(algorithm);
        if (digestAlgorithm == null) {
            return null;
        }
        return lookupAlgorithm(digestAlgorithm.getCanonicalName());
    }

    /**
     * Maps a comma-separated list to canonical names and drops unknown entries, so "SHA-256, foo"
     * gives [SHA256].
     */
    public static List<String> lookupAlgorithmNames(String algorithms) {
        List<String> result = new ArrayList<>();
        for (DigestAlgorithm digestAlgorithm : lookupAlgorithms(algorithms)) {
            result.add(digestAlgorithm.getCanonicalName());
        }
        return result;
    }

    /**
     * Trims each entry and skips unregistered ones; a null list gives an empty list.
     */
    public static List<DigestAlgorithm> lookupAlgorithms(List<String> algorithms) {
        if (algorithms == null) {
            return Collections.emptyList();
        }
        List<DigestAlgorithm> result = new ArrayList<>();
        for (String algorithm : algorithms) {
            DigestAlgorithm digestAlgorithm = lookupAlgorithm(algorithm.trim());
            if (digestAlgorithm != null) {
                result.add(digestAlgorithm);
            }
        }
        return result;
    }

    /**
     * Empty input gives an empty list without splitting.
     */
    public static List<DigestAlgorithm> lookupAlgorithms(String algorithms) {
        if (StringTools.isEmpty(algorithms)) {
            return Collections.emptyList();
        }
        return lookupAlgorithms(toList(algorithms));
    }

    /**
     * Accepts a name, alias or OID: lookupOID("SHA-1") yields "1.3.14.3.2.26", and an OID maps
     * back to itself.
     */
    public static String lookupOID(String algorithm) {
        DigestAlgorithm digestAlgorithm = lookupAlgorithm(algorithm);
        if (digestAlgorithm == null) {
            return null;
        }
        return digestAlgorithm.getOid();
    }

    /**
     * Stores the instance under its name and its OID. When the OID is already present, the
     * existing instance is stored instead, so the first instance for each OID wins for every later
     * name.
     */
    protected static void register(DigestAlgorithm algo) {
        DigestAlgorithm digestAlgorithm = algo;
        DigestAlgorithm existing = algorithms.get(algo.getOid());
        if (existing != null) {
            digestAlgorithm = existing;
        }
        algorithms.put(algo.getName(), digestAlgorithm);
        algorithms.put(algo.getOid(), digestAlgorithm);
    }

    /**
     * Splits on commas, drops empty pieces and trims the rest, so "SHA1, MD5" gives [SHA1, MD5];
     * empty input returns an empty list.
     */
    public static List<String> toList(String value) {
        if (StringTools.isEmpty(value)) {
            return Collections.emptyList();
        }
        ArrayList<String> result = new ArrayList<String>();

        String[] split = value.split(","); //$NON-NLS-1$
        for (String string : split) {
            if (!StringTools.isEmpty(string)) {
                result.add(string.trim());
            }
        }
        return result;
    }

    /**
     * Digest length in bytes as passed to the constructor, e.g. 32 for SHA256.
     */
    private final int size;

    /**
     * Registration is a side effect of construction, so any new instance, including one made by a
     * subclass, is added to the shared map at once.
     */
    protected DigestAlgorithm(String name, String canonicalName, String oid, int size) {
        super(name, canonicalName, oid);
        this.size = size;
        register(this);
    }

    public int getSize() {
        return size;
    }
}
