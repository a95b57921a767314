package de.obvara.security.device.ais.common;

import de.obvara.tools.crypto.Secret;

import java.security.KeyStore;

/**
 * Process-wide connection settings of the AIS remote signing service: customer, service
 * addresses and the TLS client certificate.
 */
public class AisEnvironment {

	/**
	 * The one instance shared by every caller in the process. A setter call changes the value for
	 * all users.
	 */
	private static AisEnvironment ACTIVE;

	/**
	 * The shared environment, created on first use.
	 */
	public static synchronized AisEnvironment get() {
		// Lazy creation under the class lock, so concurrent first calls still get the same
		// instance.
		if (ACTIVE == null) {
			ACTIVE = new AisEnvironment();
		}
		return ACTIVE;
	}

	/**
	 * Every field stays null until its setter has been called, and no getter fills in defaults.
	 */
	private String customerName;

	private String rasBaseUri;

	private String serviceAddress;

	private KeyStore sslClientCert;

	private Secret sslClientCertPassword;

	public String getCustomerName() {
		return customerName;
	}

	public String getRasBaseUri() {
		return rasBaseUri;
	}

	public String getServiceAddress() {
		return serviceAddress;
	}

	public KeyStore getSslClientCert() {
		return sslClientCert;
	}

	public Secret getSslClientCertPassword() {
		return sslClientCertPassword;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setRasBaseUri(String rasBaseUri) {
		this.rasBaseUri = rasBaseUri;
	}

	public void setServiceAddress(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

	public void setSslClientCert(KeyStore sslClientCert) {
		this.sslClientCert = sslClientCert;
	}

	public void setSslClientCertPassword(Secret sslClientCertPassword) {
		this.sslClientCertPassword = sslClientCertPassword;
	}

}
