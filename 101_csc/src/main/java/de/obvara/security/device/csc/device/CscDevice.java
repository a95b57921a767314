/*
 * Turns a set of configuration arguments into a device that talks to a remote HTTP API through a
 * JAX-RS client. configure reads the HTTP settings, the required API base URI and an authorization
 * manager. getCscClient then builds, on first use, a client with JSON mapping, request logging,
 * timeouts, an optional proxy taken from JVM system properties and optional TLS settings, and
 * wraps a target at the base URI in a CscClient. configure must therefore run before getCscClient,
 * because the client is built from the fields it sets.
 */
package de.obvara.security.device.csc.device;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.csc.auth.AuthorizationManager;
import de.obvara.security.device.csc.client.CscClient;
import de.obvara.security.device.csc.client.HttpConfiguration;
import de.obvara.security.device.csc.util.MoreArgTools;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.ext.ContextResolver;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.RequestEntityProcessing;
import org.glassfish.jersey.logging.LoggingFeature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FactoredBy(factory = CscDeviceProvider.class)
public class CscDevice extends CommonDevice<CscDeviceProvider> {
    /**
     * Argument keys read by configure; the HTTP configuration is read from the sub-arguments under
     * the first key.
     */
    public static final String ARG_HTTP_CONFIGURATION = "httpConfiguration";
    public static final String ARG_API_BASE_URI = "apiBaseUri";
    public static final String ARG_AUTHORIZATION_MANAGER = "authorizationManager";
    /**
     * Product identifier that CscDeviceProvider passes when it declares its license product.
     */
    static final String LIC_PRODUCT = "de.obvara.security.device.csc";

    @SuppressWarnings("squid:S1312")
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private HttpConfiguration httpConfiguration;
    private String apiBaseUri;
    private CscClient cscClient;
    private AuthorizationManager authorizationManager;

    /**
     * Instances come from CscDeviceProvider.basicCreateInstance, which passes the id read from the
     * arguments as the name.
     */
    protected CscDevice(CscDeviceProvider deviceProvider, String name) {
        super(deviceProvider, name);
    }

    @Override
    public void configure(IArgs args) throws Exception {
        super.configure(args);
        httpConfiguration = HttpConfiguration.from(args, ARG_HTTP_CONFIGURATION);
        apiBaseUri = ArgTools.getString(args, ARG_API_BASE_URI, null);
        if (apiBaseUri == null) {
            throw ExceptionTools.argumentRequired(ARG_API_BASE_URI);
        }
        authorizationManager = MoreArgTools.createInstance(args, ARG_AUTHORIZATION_MANAGER, AuthorizationManager.class);
    }

    /**
     * Builds a fresh client on every call; getCscClient calls it once and caches the resulting
     * CscClient.
     */
    private Client createClient(HttpConfiguration configuration) {
        // see org.glassfish.jersey.logging.LoggingFeature.Verbosity
        var logging = new LoggingFeature(java.util.logging.Logger.getLogger(getClass().getName()),
                Level.FINE, LoggingFeature.Verbosity.PAYLOAD_TEXT, LoggingFeature.DEFAULT_MAX_ENTITY_SIZE);
        // Each lookup returns a new ObjectMapper that leaves null properties out of serialized
        // JSON, so unset optional request fields are not sent at all.
        var objectMapperProvider = new ContextResolver<ObjectMapper>() {
            @Override
            public ObjectMapper getContext(Class<?> type) {
                return new ObjectMapper()
                        .setSerializationInclusion(JsonInclude.Include.NON_NULL);
            }
        };
        // Both timeouts come from the HTTP configuration and are read as milliseconds.
        var builder = ClientBuilder.newBuilder()
                .withConfig(new ClientConfig()
                        .register(logging)
                        .register(objectMapperProvider)
                        .register(JacksonJsonProvider.class))
                .connectTimeout(configuration.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(configuration.getReadTimeout(), TimeUnit.MILLISECONDS);
        // Proxy details come only from JVM system properties; if the host is missing, an error is
        // logged and the client connects directly.
        if (configuration.isUseProxy()) {
            var proxyHost = System.getProperty("http.proxyHost");
            if (proxyHost == null) {
                logger.error("Proxy enabled, but system property http.proxyHost is not set; continuing without proxy");
            } else {
                var proxyScheme = proxyHost.startsWith("http") ? "" : "http://";
                var proxyPort = System.getProperty("http.proxyPort");
                var proxyUri = proxyPort == null ?
                        proxyScheme + proxyHost :
                        proxyScheme + proxyHost + ":" + proxyPort;
                var proxyUser = System.getProperty("http.proxyUser");
                var proxyPassword = System.getProperty("http.proxyPassword");
                // Username and password are null when their properties are unset; buffered entity
                // processing makes Jersey send request bodies with a known length rather than
                // chunked.
                builder
                        .property(ClientProperties.PROXY_URI, proxyUri)
                        .property(ClientProperties.PROXY_USERNAME, proxyUser)
                        .property(ClientProperties.PROXY_PASSWORD, proxyPassword)
                        .property(ClientProperties.REQUEST_ENTITY_PROCESSING, RequestEntityProcessing.BUFFERED);
            }
        }
        // A null verifier or SSL context leaves the builder's defaults in place.
        var hostnameVerifier = configuration.getHostnameVerifier();
        if (hostnameVerifier != null) {
            builder.hostnameVerifier(hostnameVerifier);
        }
        var sslContext = configuration.getSslContext();
        if (sslContext != null) {
            builder.sslContext(sslContext);
        }
        return builder.build();
    }

    public AuthorizationManager getAuthorizationManager() {
        return authorizationManager;
    }

    /**
     * Created once under the inherited lock and reused afterwards, so calling configure again
     * later does not rebuild the client or change its base URI.
     */
    public CscClient getCscClient() {
        synchronized (lock) {
            if (cscClient == null) {
                var apiBase = createClient(httpConfiguration).target(apiBaseUri);
                cscClient = new CscClient(apiBase);
            }
        }
        return cscClient;
    }

    @Override
    protected void logConfiguration() {
        super.logConfiguration();
        logger.info("  +-- httpConfiguration: {}", httpConfiguration);
        logger.info("  +-- apiBaseUri: {}", apiBaseUri);
        logger.info("  +-- authorizationManager: {}", authorizationManager);
    }
}
