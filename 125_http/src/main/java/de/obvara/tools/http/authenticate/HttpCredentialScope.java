/*
 * Identifies the target of an HTTP authentication challenge by host, port, realm and scheme. Host
 * is lowercased and scheme uppercased on construction, so equality treats those two fields
 * case-insensitively. match ranks how well another scope fits and rejects any field where both
 * sides are set but differ; a null value or port -1 is not held against a scope. getCredentialSpec
 * chooses which kind of credential to collect from the scheme. The second match overload only
 * narrows the argument type and delegates to the first.
 */
package de.obvara.tools.http.authenticate;

import de.obvara.aaa.authenticate.api.ICredentialScope;
import de.obvara.tools.authenticate.ICredentialSpec;
import de.obvara.tools.authenticate.NTCredentialSpec;
import de.obvara.tools.authenticate.UserPasswordCredentialSpec;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.string.StringTools;

/**
 * Parameters used for retrieval of credentials for HttpUrlConnections
 * 
 */

public class HttpCredentialScope implements ICredentialScope, de.obvara.tools.authenticate.ICredentialScope {

	private final String host;
	private final int port;
	private final String realm;
	private final String scheme;

	public HttpCredentialScope(final String host, final int port) {
		this(host, port, null, null);
	}

	public HttpCredentialScope(final String host, final int port,
			final String realm, final String scheme) {
		this.host = host == null ? null : host.toLowerCase();
		// Every negative port is normalized to -1, the "unspecified" value that match does not
		// hold against a scope.
		this.port = port < 0 ? -1 : port;
		this.realm = realm == null ? null : realm;
		this.scheme = scheme == null ? null : scheme.toUpperCase();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof HttpCredentialScope)) {
			return false;
		}
		// Compares all four normalized fields, so "Example.COM" and "example.com" with equal port,
		// realm and scheme are equal.
		return LangTools.equals(host, ((HttpCredentialScope) obj).host)
				&& LangTools.equals(realm, ((HttpCredentialScope) obj).realm)
				&& LangTools.equals(scheme, ((HttpCredentialScope) obj).scheme)
				&& port == ((HttpCredentialScope) obj).port;
	}

	/**
	 * Only NTLM asks for an NT credential, which carries a domain. Every other scheme, including
	 * null or unknown ones, gets a plain user/password spec.
	 */
	public ICredentialSpec getCredentialSpec() {
		if ("ntlm".equalsIgnoreCase(this.scheme)) {
			return new NTCredentialSpec();
		} else if ("kerberos".equalsIgnoreCase(this.scheme)) {
			return new UserPasswordCredentialSpec();
		} else if ("negotiate".equalsIgnoreCase(this.scheme)) {
			return new UserPasswordCredentialSpec();
		} else if ("basic".equalsIgnoreCase(this.scheme)) {
			return new UserPasswordCredentialSpec();
		} else if ("digest".equalsIgnoreCase(this.scheme)) {
			return new UserPasswordCredentialSpec();
		}
		return new UserPasswordCredentialSpec();
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Prefers a non-empty realm and falls back to the host, which may itself be null.
	 */
	public String getPrompt() {
		if (!StringTools.isEmpty(realm)) {
			return realm;
		}
		return host;
	}

	public String getRealm() {
		return realm;
	}

	public String getScheme() {
		return scheme;
	}

	/**
	 * Hashes only the host. This stays consistent with equals, because equal scopes always have
	 * equal hosts.
	 */
	@Override
	public int hashCode() {
		int result = 0;
		if (host != null) {
			result = host.hashCode();
		}
		return result;
	}

	/**
	 * Builds a bit-weighted score: scheme 1, realm 2, port 4, host 8. For example, if both scopes
	 * have host "a", realm "R" and scheme "BASIC", but ports 80 and -1, the score is 1+2+8 = 11.
	 * If the ports were 80 and 443, the result would be -1.
	 */
	public int match(final ICredentialScope other) {
		if (!(other instanceof HttpCredentialScope)) {
			return -1;
		}
		HttpCredentialScope that = (HttpCredentialScope) other;
		int factor = 0;
		if (LangTools.equals(this.scheme, that.scheme)) {
			factor++;
		} else if (this.scheme != null && that.scheme != null) {
			return -1;
		}
		if (LangTools.equals(this.realm, that.realm)) {
			factor += 2;
		} else if (this.realm != null && that.realm != null) {
			return -1;
		}
		if (this.port == that.port) {
			factor += 4;
		} else if (this.port != -1 && that.port != -1) {
			return -1;
		}
		if (LangTools.equals(this.host, that.host)) {
			factor += 8;
		} else if (this.host != null && that.host != null) {
			return -1;
		}
		return factor;
	}

	@Override
	public int match(final de.obvara.tools.authenticate.ICredentialScope other) {
		// Scopes that are not of this framework's scope type never match and get -1.
		return other instanceof ICredentialScope that ? match(that) : -1;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("HttpCredentialScope [").append(//$NON-NLS-1$
				"host=").append(host).append(", port=").append(port) //$NON-NLS-1$ //$NON-NLS-2$
				.append(", realm=").append(realm).append(", scheme=") //$NON-NLS-1$ //$NON-NLS-2$
				.append(scheme).append("]"); //$NON-NLS-1$
		return sb.toString();
	}

}
