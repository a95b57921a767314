/*
 * Immutable base type for algorithm descriptors: each instance keeps a display name, a canonical
 * name and an OID, all fixed in the constructor, and toString renders them as name(oid), for
 * example SHA1(1.3.14.3.2.26).
 */
package de.obvara.security.algorithm.common;

public abstract class Algorithm {

    /** The JCA (java.security) name for an unknown algorithm. */
    public static final String JCA_UNKNOWN = "unknown";

    private final String name;

    private final String canonicalName;

    private final String oid;

    public Algorithm(String name, String canonicalName, String oid) {
        this.name = name;
        this.canonicalName = canonicalName;
        this.oid = oid;
    }

    public String getCanonicalName() {
        return canonicalName;
    }

    public String getName() {
        return name;
    }

    public String getOid() {
        return oid;
    }

    @Override
    public String toString() {
        return getName() + "(" + getOid() + ")";
    }
}
