/*
 * Represents one UPReg service endpoint as a device. configure reads the HTTP settings, service
 * URL, provider id and callback port from arguments, and getServiceClient builds a Jersey client
 * and a UPRegServiceClient from them on its first call and keeps both. configure must therefore
 * run before the first getServiceClient call, because settings changed later are not applied to a
 * client that has already been built. The client logs payloads, writes JSON with Jackson while
 * leaving out null fields, and applies the proxy system properties and the configured TLS
 * settings.
 */
package de.obvara.security.device.upreg;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.upreg.client.UPRegServiceClient;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.ext.ContextResolver;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.RequestEntityProcessing;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.logging.LoggingFeature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UPRegDevice extends CommonDevice<UPRegDeviceProvider> {

	public static final String LICENSE_PRODUCT_ID = "de.obvara.security.device.upreg"; //$NON-NLS-1$

	public static final String ARG_HTTP_CONFIGURATION = "httpConfiguration"; //$NON-NLS-1$
	public static final String ARG_SERVICE_URL = "serviceUrl"; //$NON-NLS-1$
	public static final String ARG_PROVIDER_ID = "providerId"; //$NON-NLS-1$

	public static final String ARG_CALLBACK_PORT = "callbackPort"; //$NON-NLS-1$

	private static final String DEFAULT_SERVICE_URL = "https://www.upreg.ch";

	/**
	 * Any port that is not positive, this default included, is stored as null.
	 */
	private static final int DEFAULT_CALLBACK_PORT = -1;

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private HttpConfiguration httpConfiguration;

	private String serviceUrl;

	private String providerId;

	/**
	 * Null when no positive callback port was configured.
	 */
	private Integer callbackPort;

	/**
	 * Built on first use under lock and reused afterwards.
	 */
	private UPRegServiceClient serviceClient;

	public UPRegDevice(UPRegDeviceProvider deviceProvider, String deviceId) {
		super(deviceProvider, deviceId);
	}

	@Override
	public void configure(IArgs args) throws Exception {
		super.configure(args);
		httpConfiguration = HttpConfiguration.from(args, ARG_HTTP_CONFIGURATION);
		serviceUrl = ArgTools.getString(args, ARG_SERVICE_URL, DEFAULT_SERVICE_URL);
		// With a null default, providerId stays null when the argument is absent.
		providerId = ArgTools.getString(args, ARG_PROVIDER_ID, null);

		int port = ArgTools.getInt(args, ARG_CALLBACK_PORT, DEFAULT_CALLBACK_PORT);
		// E.g. 0 or -1 gives null, while 8080 stays 8080.
		callbackPort = port > 0 ? port : null;
	}

	/**
	 * Create new {@link Client} instance with the given configuration properties.
	 *
	 * @param configuration
	 *            The configuration to use.
	 * @return newly created instance
	 */
	private Client createClient(HttpConfiguration configuration) {
		// Logs request and response bodies as text at FINE level, up to 8192 bytes per entity.
		final LoggingFeature logging = new LoggingFeature(
			java.util.logging.Logger.getLogger(getClass().getName()), Level.FINE, LoggingFeature.Verbosity.PAYLOAD_TEXT, 8192);
		// Each lookup returns a new mapper that leaves properties with null values out of the
		// serialized JSON.
		final ContextResolver<ObjectMapper> objectMapperProvider = new ContextResolver<>() {
			@Override
			public ObjectMapper getContext(Class<?> type) {
				return new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);
			}
		};

		// Both timeouts from the configuration are taken as milliseconds.
		ClientBuilder builder = ClientBuilder.newBuilder()
			.withConfig(new ClientConfig().register(logging).register(objectMapperProvider).register(JacksonFeature.class))
			.connectTimeout(configuration.getConnectTimeout(), TimeUnit.MILLISECONDS)
			.readTimeout(configuration.getReadTimeout(), TimeUnit.MILLISECONDS);

		// Proxy details come from the standard http.proxy* system properties, not from the device
		// arguments.
		if (configuration.isUseProxy()) {
			String proxyHost = System.getProperty("http.proxyHost"); //$NON-NLS-1$
			if (proxyHost == null) {
				logger.error("Proxy enabled, but system property http.proxyHost is not set; continuing without proxy");
			} else {
				final String proxyScheme = proxyHost.startsWith("http") ? "" : "http://"; //$NON-NLS-1$ //$NON-NLS-2$
				final String proxyPort = System.getProperty("http.proxyPort"); //$NON-NLS-1$
				final String proxyUri = proxyPort == null ? proxyScheme + proxyHost : proxyScheme + proxyHost + ":" //$NON-NLS-1$
						+ proxyPort;
				final String proxyUser = System.getProperty("http.proxyUser"); //$NON-NLS-1$
				final String proxyPassword = System.getProperty("http.proxyPassword"); //$NON-NLS-1$
				// User and password are null when their properties are unset; request bodies are
				// buffered rather than chunked when going through the proxy.
				builder = builder.property(ClientProperties.PROXY_URI, proxyUri)
					.property(ClientProperties.PROXY_USERNAME, proxyUser).property(ClientProperties.PROXY_PASSWORD, proxyPassword)
					.property(ClientProperties.REQUEST_ENTITY_PROCESSING, RequestEntityProcessing.BUFFERED);
			}
		}

		// apply the configured TLS settings, if any
		HostnameVerifier hostnameVerifier = configuration.getHostnameVerifier();
		// When no verifier or context is configured, the builder's default TLS behaviour is kept.
		if (hostnameVerifier != null) {
			builder.hostnameVerifier(hostnameVerifier);
		}
		SSLContext sslContext = configuration.getSslContext();
		if (sslContext != null) {
			builder.sslContext(sslContext);
		}

		return builder.build();
	}

	public Integer getCallbackPort() {
		return callbackPort;
	}

	public String getProviderId() {
		return providerId;
	}

	public UPRegServiceClient getServiceClient() {
		// The lock makes concurrent first calls build only one client.
		synchronized (lock) {
			if (serviceClient == null) {
				// Uses httpConfiguration and serviceUrl as they stand at this first call.
				WebTarget endpoint = createClient(httpConfiguration).target(serviceUrl);
				serviceClient = new UPRegServiceClient(endpoint);
			}
		}
		return serviceClient;
	}

	@Override
	protected void logConfiguration() {
		super.logConfiguration();

		logger.info("  +-- httpConfiguration: {}", httpConfiguration);
		logger.info("  +-- serviceUrl: {}", serviceUrl);
		logger.info("  +-- providerId: {}", providerId);
		logger.info("  +-- callbackPort: {}", callbackPort);
	}

}
