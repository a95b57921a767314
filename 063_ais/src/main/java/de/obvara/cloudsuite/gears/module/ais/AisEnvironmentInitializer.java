/*
 * Collects AIS connection settings through setters and, once construction and injection finish,
 * copies them into the object returned by AisEnvironment.get() in init. The client key store is
 * loaded from a path through a locator, with an optional store password, and the key password is
 * wrapped with Secret.hide before it is handed over. Any failure during init surfaces as
 * InitializationException.
 */
package de.obvara.cloudsuite.gears.module.ais;

import de.obvara.security.device.ais.common.AisEnvironment;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.InitializationException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;

import java.io.InputStream;
import java.security.KeyStore;

public class AisEnvironmentInitializer {

	/**
	 * These fields stay null until their setters run and are only read by init and
	 * getClientKeyStore.
	 */
	private String rasBaseUri;

	private String serviceAddress;

	private String customerName;

	private String clientKeyStorePath;

	private String clientKeyStoreType;

	private String clientKeyStorePassword;

	private String clientKeyPassword;

	public String getClientKeyPassword() {
		return clientKeyPassword;
	}

	/**
	 * Returns null when no path is set, so init then passes null as the client certificate;
	 * otherwise it opens the path through a locator and loads a KeyStore of the configured type,
	 * closing the stream afterwards.
	 */
	public KeyStore getClientKeyStore() throws Exception {
		if (StringTools.isEmpty(getClientKeyStorePath())) {
			return null;
		}
		ILocator locator = LocatorTools.createLocator(getClientKeyStorePath(),
				null, null);
		try (InputStream is = locator.getInputStream()) {
			KeyStore keyStore = KeyStore.getInstance(getClientKeyStoreType());
			// A null or empty store password is passed to load as null.
			keyStore
					.load(
							is,
							StringTools.isEmpty(getClientKeyStorePassword()) ? null
									: getClientKeyStorePassword().toCharArray());
			return keyStore;
		}
	}

	public String getClientKeyStorePassword() {
		return clientKeyStorePassword;
	}

	public String getClientKeyStorePath() {
		return clientKeyStorePath;
	}

	public String getClientKeyStoreType() {
		return clientKeyStoreType;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getRasBaseUri() {
		return rasBaseUri;
	}

	public String getServiceAddress() {
		return serviceAddress;
	}

	/**
	 * The setters must have run before this method; any exception, including one from loading the
	 * key store, is rethrown as InitializationException.
	 */
	@PostConstruct
	public void init() {
		try {
			AisEnvironment aisEnvironment = AisEnvironment.get();
			aisEnvironment.setCustomerName(getCustomerName());
			aisEnvironment.setRasBaseUri(getRasBaseUri());
			aisEnvironment.setServiceAddress(getServiceAddress());
			aisEnvironment.setSslClientCert(getClientKeyStore());
			// The key password is passed on only when it is non-null; unlike the store password,
			// an empty string still counts as set.
			if (getClientKeyPassword() != null) {
				aisEnvironment.setSslClientCertPassword(Secret.hide(getClientKeyPassword().toCharArray()));
			}
		} catch (Exception e) {
			throw new InitializationException(e);
		}
	}

	/**
	 * Each setter only stores its value; nothing reaches AisEnvironment until init runs.
	 */
	public void setClientKeyPassword(String clientKeyPassword) {
		this.clientKeyPassword = clientKeyPassword;
	}

	public void setClientKeyStorePassword(String clientKeystorePassword) {
		this.clientKeyStorePassword = clientKeystorePassword;
	}

	public void setClientKeyStorePath(String clientKeystorePath) {
		this.clientKeyStorePath = clientKeystorePath;
	}

	public void setClientKeyStoreType(String clientKeystoreType) {
		this.clientKeyStoreType = clientKeystoreType;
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
}
