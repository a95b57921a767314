package de.obvara.security.ldap;

import java.net.URISyntaxException;

/**
 * Utility class modeling an ldap url
 * 
 */
public class LDAPAddress {

	public static LDAPAddress parse(String url) throws URISyntaxException {
		if (url == null) {
			throw new URISyntaxException(url, "url must not be null");
		}
		if (!url.startsWith("ldap://")) {
			throw new URISyntaxException(url, "url must start with ldap://");
		}
		// skip protocol
		String remaining = url.substring(7);
		// split up address from baseDN
		int pathDelimiter = remaining.indexOf("/");
		String address = null;
		String baseDN = null;
		// Only the first slash splits, so any later slashes stay part of the baseDN.
		if (pathDelimiter > -1) {
			address = remaining.substring(0, pathDelimiter);
			baseDN = remaining.substring(pathDelimiter + 1);
		} else {
			address = remaining;
		}
		// split up host from port
		int portDelimiter = address.indexOf(":");
		String host = null;
		String port = null;
		// The first colon splits host from port, so an IPv6 literal would be cut at its first
		// colon.
		if (portDelimiter > -1) {
			host = address.substring(0, portDelimiter);
			port = address.substring(portDelimiter + 1);
		} else {
			host = address;
		}
		// validate url
		if (host == null || host.length() == 0) {
			throw new URISyntaxException(url, "missing host");
		}
		// 389 is used when the URL has no port.
		int portNumber = 389;
		if (port != null) {
			if (port.length() == 0) {
				throw new URISyntaxException(url, "missing port");
			}
			try {
				portNumber = Integer.parseInt(port);
			} catch (NumberFormatException e) {
				throw new URISyntaxException(url, "invalid port defiinition");
			}
		}
		return new LDAPAddress(host, portNumber, baseDN);
	}

	private String baseDN;

	private String host;

	/**
	 * -1 means unset; getPort then reports 389.
	 */
	private int port = -1;

	public LDAPAddress() {
		super();
	}

	/**
	 * @param host
	 */
	public LDAPAddress(String host) {
		super();
		this.host = host;
	}

	/**
	 * @param host
	 * @param port
	 */
	public LDAPAddress(String host, int port) {
		super();
		this.host = host;
		this.port = port;
	}

	/**
	 * @param host
	 * @param port
	 * @param baseDN
	 */
	public LDAPAddress(String host, int port, String baseDN) {
		super();
		this.host = host;
		this.port = port;
		this.baseDN = baseDN;
	}

	/**
	 * @param host
	 * @param baseDN
	 */
	public LDAPAddress(String host, String baseDN) {
		super();
		this.host = host;
		this.baseDN = baseDN;
	}

	@Override
	public Object clone() {
		LDAPAddress copy = new LDAPAddress();
		copy.setHost(host);
		copy.setPort(port);
		copy.setBaseDN(baseDN);
		return copy;
	}

	/**
	 * @return the baseDN
	 */
	public String getBaseDN() {
		return baseDN;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		if (port < 0) {
			return 389;
		}
		return port;
	}

	public String getUrl() {
		String url = "ldap://" + getHost() + ":" + getPort();
		if (getBaseDN() != null) {
			url += "/" + getBaseDN();
		}
		return url;
	}

	/**
	 * @param baseDN
	 *            the baseDN to set
	 */
	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}

	/**
	 * @param host
	 *            the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @param port
	 *            the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

}
