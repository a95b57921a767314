package de.obvara.tools.security.windows.nativec;

/**
 * Identifies a certificate in a Windows certificate store by its alias.
 */
public class CertID {

	private final String alias;

	public CertID(String alias) {
		super();
		this.alias = alias;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hash depend only on the alias, so ids from separate getCertIDs calls
		// compare equal; the alias must not be null.
		return obj instanceof CertID && alias.equals(((CertID) obj).alias);
	}

	public String getAlias() {
		return alias;
	}

	@Override
	public int hashCode() {
		return alias.hashCode();
	}

	@Override
	public String toString() {
		return alias;
	}
}
