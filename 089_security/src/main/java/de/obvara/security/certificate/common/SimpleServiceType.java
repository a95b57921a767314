/*
 * Describes a trust-service type by its URI and three flags, and registers each new instance in
 * the global ServiceTypes registry. Equality and hashing use only the URI.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IServiceType;
import de.obvara.security.certificate.ServiceTypes;

public class SimpleServiceType implements IServiceType {
	private final String uri;

	private final boolean unspecified;

	private final boolean trusted;

	private final boolean qualified;

	public SimpleServiceType(String uri, boolean trusted, boolean qualified) {
		// Delegates with unspecified set to false; registration then runs in the delegate and once
		// more here.
		this(uri, trusted, qualified, false);
		ServiceTypes.registerServiceType(this);
	}

	public SimpleServiceType(String uri, boolean trusted, boolean qualified,
			boolean unspecified) {
		super();
		this.uri = uri;
		this.trusted = trusted;
		this.qualified = qualified;
		this.unspecified = unspecified;
		ServiceTypes.registerServiceType(this);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof SimpleServiceType)) {
			return false;
		}
		SimpleServiceType other = (SimpleServiceType) obj;
		// Only the URI is compared, so two instances with the same URI but different trusted or
		// qualified flags count as equal.
		return uri.equals(other.uri);
	}

	public String getUri() {
		return uri;
	}

	public int hashCode() {
		return uri.hashCode();
	}

	public boolean isQualified() {
		return qualified;
	}

	public boolean isTrusted() {
		return trusted;
	}

	public boolean isUnspecified() {
		return unspecified;
	}

	public String toString() {
		return "ServiceType " + getUri();
	}
}
