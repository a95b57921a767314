package de.obvara.security.algorithm.common;

import java.util.Objects;

/**
 * Base class of algorithms.
 *
 * Equality is based on the OID, or on the name if there is no OID.
 */
public abstract class Algorithm {

	private final String name;

	private final String oid;

	private final Algorithm canonical;

	protected Algorithm(final String name, final String oid,
			final Algorithm canonical) {
		super();
		this.name = name;
		this.oid = oid;
		// A null canonical makes the instance its own canonical, so getCanonical never returns
		// null.
		this.canonical = canonical != null ? canonical : this;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof Algorithm) {
			final Algorithm algorithm = (Algorithm) obj;
			// Without an OID only names are compared; an instance with an OID ignores names
			// entirely, so two aliases sharing an OID are equal.
			if (oid == null) {
				return Objects.equals(name, algorithm.name);
			}
			return Objects.equals(oid, algorithm.oid);
		}
		return super.equals(obj);
	}

	public Algorithm getCanonical() {
		return canonical;
	}

	public String getCanonicalName() {
		return getCanonical().getName();
	}

	public String getName() {
		return name;
	}

	public String getOid() {
		return oid;
	}

	@Override
	public int hashCode() {
		// Hashes the same field that equality compares: the OID, or the name if there is no OID.
		return oid != null ? Objects.hashCode(oid) : Objects.hashCode(name);
	}

	@Override
	public String toString() {
		if (name != null) {
			return name;
		}
		if (oid != null) {
			return oid;
		}
		return super.toString();
	}
}
