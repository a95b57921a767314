/*
 * Assembles a Jersey client that uses the Apache connector and wraps its target for the service
 * URL in an EGovValidationServiceClient. The setters only store values in fields, and build reads
 * those fields, so changes made after build do not affect a client that has already been built.
 * build resolves the proxy by preferring the builder's host and port and falling back to JVM
 * properties named after the service URL's protocol. It then applies proxy credentials, the SSL
 * context, JSON providers, a logging feature and basic authentication before constructing the
 * client, which loads its licenses on construction.
 */
package de.obvara.egov.validationclient.sdk;

import ch.admin.suis.client.core.service.IValidationServiceClient;
import ch.admin.suis.client.core.service.ValidationServiceClientBuilder;

import com.fasterxml.jackson.jakarta.rs.json.JacksonXmlBindJsonProvider;

import de.obvara.aaa.authenticate.impl.UserPasswordCredential;
import de.obvara.security.method.cms.common.CMSDecodersInstaller;
import de.obvara.tools.jaxrs.logging.LoggingFeature;
import de.obvara.tools.string.StringTools;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * A builder for {@link EGovValidationServiceClient} objects.
 * <p>
 * Serves as a factory for {@link EGovValidationServiceClient} instances, which provide access to all validation
 * capabilities for SUIS for e-gov
 */
public class EGovValidationServiceClientBuilder extends ValidationServiceClientBuilder {

	private static final Logger Log = LoggerFactory.getLogger(EGovValidationServiceClientBuilder.class);

	/**
	 * When null, no basic authentication is registered on the target.
	 */
	private UserPasswordCredential credential;

	/**
	 * Applied only when a proxy host has been resolved.
	 */
	private UserPasswordCredential proxyCredential;

	/**
	 * Used both to pick the protocol-specific system proxy properties and as the base target of
	 * the client.
	 */
	private String serviceUrl;

	private SSLContext sslContext;

	/**
	 * When false, wire logging goes out at TRACE; when true, at INFO.
	 */
	private boolean wireLogging;

	private String proxyHost;

	/**
	 * Zero means unset and triggers the fallback to the system proxyPort property.
	 */
	private int proxyPort;

	static {
		// be sure to have a CMS decoder installed
		new CMSDecodersInstaller().install();
	}

	/**
	 * Initializes a new {@code ValidationServiceClientBuilder} instance.
	 */
	public EGovValidationServiceClientBuilder() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ch.admin.suis.client.core.service.ValidationServiceClientBuilder#build()
	 */
	public IValidationServiceClient build() {
		ClientBuilder builder = ClientBuilder.newBuilder();
		ClientConfig config = new ClientConfig();
		config.connectorProvider(new ApacheConnectorProvider());
		builder.withConfig(config);

		// if the system has a specific proxy setting for the queried url,
		// grab it - it can be overridden by the builder.proxyHost settings
		String systemProxyHost = null;
		String systemProxyPort = null;
		try {
			// For an https URL this reads https.proxyHost and https.proxyPort. A malformed URL
			// leaves both values null, so only the builder's own settings can apply.
			String protocol = new URL(serviceUrl).getProtocol();
			systemProxyHost = System.getProperty(protocol + ".proxyHost");
			systemProxyPort = System.getProperty(protocol + ".proxyPort");
		} catch (MalformedURLException e) {
		}
		String actualProxyHost = proxyHost;
		// A null or empty proxy host set on the builder falls back to the system host.
		if (StringTools.isEmpty(actualProxyHost)) {
			actualProxyHost = systemProxyHost;
		}
		if (!StringTools.isEmpty(actualProxyHost)) {
			// The proxy URI always uses the http scheme, whatever the protocol of the service.
			String proxyUri = "http://" + actualProxyHost;
			int actualProxyPort = proxyPort;
			// If the system port is also missing, parseInt(null) throws NumberFormatException,
			// which is logged as a warning and leaves the port at 0.
			if (actualProxyPort == 0) {
				try {
					actualProxyPort = Integer.parseInt(systemProxyPort);
				} catch (NumberFormatException ex) {
					Log.warn(ex.getMessage(), ex);
				}
			}
			if (actualProxyPort != 0) {
				proxyUri += ":" + actualProxyPort;
			}
			builder.property("jersey.config.client.proxy.uri", proxyUri);
			// If reading the credential fails, the error is logged and the proxy is used without
			// authentication.
			if (proxyCredential != null) {
				try {
					builder.property("jersey.config.client.proxy.username",
																		proxyCredential.getQualifiedUserName());
					builder.property("jersey.config.client.proxy.password",
																		proxyCredential.getPassword().getString());
				} catch (GeneralSecurityException ex) {
					Log.error(ex.getMessage(), ex);
				}
			}
		}
		// When null, the client builder keeps its default SSL setup.
		if (sslContext != null) {
			builder.sslContext(sslContext);
		}
		// Registers the JSON providers used to serialize ServiceInput and to read responses.
		Client client = builder.build()
			.register(JacksonXmlBindJsonProvider.class)
			.register(ObjectMapperContextResolver.class);
		Level loggingLevel;
		if (wireLogging) {
			loggingLevel = Level.INFO;
		} else {
			loggingLevel = Level.TRACE;
		}
		WebTarget target = client.target(serviceUrl)
			.register(new LoggingFeature(Log, loggingLevel, LoggingFeature.DEFAULT_VERBOSITY, 1024 * 1024));
		// If reading the password fails, the error is logged and the client is built without
		// authentication, so requests go out unauthenticated.
		if (credential != null) {
			try {
				String password = credential.getPassword().getString();
				target.register(HttpAuthenticationFeature
					.basic(credential.getQualifiedUserName(), password));
			} catch (GeneralSecurityException ex) {
				Log.error(ex.getMessage(), ex);
			}
		}
		// Building the client triggers license loading, which makes a request to the configured
		// service URL.
		return new EGovValidationServiceClient(target);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ch.admin.suis.client.core.service.ValidationServiceClientBuilder#credential(de.obvara.aaa.
	 * authenticate.impl.UserPasswordCredential)
	 */
	public ValidationServiceClientBuilder credential(UserPasswordCredential credential) {
		// Each setter returns this so calls can be chained; the value takes effect only at the
		// next build.
		this.credential = credential;
		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ch.admin.suis.client.core.service.ValidationServiceClientBuilder#proxyCredential(de.obvara.aaa.
	 * authenticate.impl.UserPasswordCredential)
	 */
	public ValidationServiceClientBuilder proxyCredential(UserPasswordCredential proxyCredential) {
		this.proxyCredential = proxyCredential;
		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ch.admin.suis.client.core.service.ValidationServiceClientBuilder#proxyHost(java.lang.String)
	 */
	public ValidationServiceClientBuilder proxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ch.admin.suis.client.core.service.ValidationServiceClientBuilder#proxyPort(int)
	 */
	public ValidationServiceClientBuilder proxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ch.admin.suis.client.core.service.ValidationServiceClientBuilder#serviceUrl(java.lang.String)
	 */
	public ValidationServiceClientBuilder serviceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ch.admin.suis.client.core.service.ValidationServiceClientBuilder#sslContext(javax.net.ssl.SSLContext)
	 */
	public ValidationServiceClientBuilder sslContext(SSLContext sslContext) {
		this.sslContext = sslContext;
		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ch.admin.suis.client.core.service.ValidationServiceClientBuilder#wireLogging(boolean)
	 */
	public ValidationServiceClientBuilder wireLogging(boolean wireLogging) {
		this.wireLogging = wireLogging;
		return this;
	}
}
