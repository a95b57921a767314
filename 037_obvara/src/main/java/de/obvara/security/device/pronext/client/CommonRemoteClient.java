/*
 * Base for the JAX-RS REST clients here: it keeps a base URI plus optional TLS settings and builds
 * one shared Client lazily on first use. Subclasses call baseTarget() and append their own paths.
 * The Client captures the SSL context and hostname verifier when it is built, so those setters
 * only take effect if they are called before the first request or followed by initialize().
 */
package de.obvara.security.device.pronext.client;

import com.fasterxml.jackson.jakarta.rs.json.JacksonXmlBindJsonProvider;

import de.obvara.tools.jaxrs.logging.LoggingFeature;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonRemoteClient {

	private static final Logger Log = LoggerFactory.getLogger(CommonRemoteClient.class);

	private String baseUri;

	private SSLContext sslContext;

	private HostnameVerifier hostnameVerifier;

	private Client client;

	protected CommonRemoteClient(String baseUri) {
		this.baseUri = baseUri;
	}

	protected WebTarget baseTarget() {
		return getClient().target(getBaseUri());
	}

	/**
	 * Only non-null TLS settings are applied, so a null context or verifier leaves the builder's
	 * defaults in place; the Jackson provider handles JSON entities.
	 */
	protected Client createClient() {
		var builder = ClientBuilder.newBuilder();
		if (getSslContext() != null) {
			builder.sslContext(getSslContext());
		}
		if (getHostnameVerifier() != null) {
			builder.hostnameVerifier(getHostnameVerifier());
		}
		return builder.build()
				.register(new JacksonXmlBindJsonProvider())
				.register(new LoggingFeature(Log));
	}

	public String getBaseUri() {
		return baseUri;
	}


	protected Client getClient() {
		if (client == null) {
			client = createClient();
		}
		return client;
	}

	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}

	public SSLContext getSslContext() {
		return sslContext;
	}

	public void initialize() {
		client = createClient();
	}

	public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
	}

	public void setSslContext(SSLContext sslContext) {
		this.sslContext = sslContext;
	}
}
