package de.obvara.security.certstore.ldap;

import de.obvara.security.ldap.LDAPAddress;

import java.security.cert.CertStoreParameters;

/**
 * The parameters to create a suitable {@link java.security.cert.CertStore} for
 * LDAP servers.
 * 
 */
public class LDAPCertStoreParameters implements CertStoreParameters {

	/**
	 * All accessors delegate to this address; a null address makes them and clone throw
	 * NullPointerException.
	 */
	private LDAPAddress address;

	public LDAPCertStoreParameters(LDAPAddress address) {
		super();
		this.address = address;
	}

	/**
	 * Host-only form; port and base DN come from LDAPAddress defaults.
	 */
	public LDAPCertStoreParameters(String host) {
		super();
		address = new LDAPAddress(host);
	}

	public LDAPCertStoreParameters(String host, int port) {
		super();
		address = new LDAPAddress(host, port);
	}

	public LDAPCertStoreParameters(String host, int port, String baseDN) {
		super();
		address = new LDAPAddress(host, port, baseDN);
	}

	public LDAPCertStoreParameters(String host, String baseDN) {
		super();
		address = new LDAPAddress(host, baseDN);
	}

	@Override
	public Object clone() {
		// Clones the address as well so the copy does not share mutable state with the original,
		// as CertStore expects of its parameters.
		return new LDAPCertStoreParameters(
				(LDAPAddress) address.clone());
	}

	/**
	 * Returns the {@link LDAPAddress} that is used as source for the certificate
	 * information.
	 * 
	 * @return The {@link LDAPAddress} that is used as source for the
	 *         certificate information.
	 */
	public LDAPAddress getAddress() {
		return address;
	}

	/**
	 * Return the base DN that is used to search.
	 * 
	 * @return The base DN that is used to search.
	 */
	public String getBaseDN() {
		return getAddress().getBaseDN();
	}

	/**
	 * Return the LDAP host name for the ldap service.
	 */
	public String getHost() {
		return getAddress().getHost();
	}

	/**
	 * Return the TCP port that is used for the LDAP connection.
	 */
	public int getPort() {
		return getAddress().getPort();
	}

	public String getUrl() {
		return getAddress().getUrl();
	}
}
