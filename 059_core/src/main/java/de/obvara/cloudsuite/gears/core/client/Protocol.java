package de.obvara.cloudsuite.gears.core.client;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.ContextAttributes;
import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.cloudsuite.gears.core.service.common.jackson.ITransportItemLocatorFactory;
import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportDocumentLocatorDeserializer;
import de.obvara.tools.file.TempTools;
import de.obvara.tools.jaxrs.exception.ResponseError;
import de.obvara.tools.jaxrs.logging.LoggingFeature;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.RequestEntityProcessing;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * The protocol to access services.
 * <p>
 * This instance defines the http transport configuration.
 * <p>
 * Stubs for service requests will not contain their own transport
 * configuration, they will depend on the supplied protocol instance.
 * <p>
 * If the {@link HttpConfiguration} enables proxy usage, the following system
 * properties are used:
 * <ul>
 * <li>'http.proxyHost' (String): An hostname or IP address - required, proxy
 * usage is skipped if not set.</li>
 * <li>'http.proxyPort' (integer): The port to connect</li>
 * <li>'http.proxyPassword' (String): The proxy password</li>
 * <li>'http.proxyUser' (String): The proxy user</li>
 * </ul>
 */
public class Protocol {

	private static final Logger Log = LoggerFactory.getLogger(Protocol.class);

	private static final AtomicInteger downloadCounter = new AtomicInteger();

	private final URI endpoint;
	private final HttpConfiguration httpConfiguration;
	private final Client client;

	/**
	 * Only stored and exposed here; no request in this class reads it.
	 */
	private String stickyFieldName = "sticky_id";

	/**
	 * Plain ArrayLists: adding or removing processors while requests run on other threads is not
	 * synchronized.
	 */
	private final List<IRequestProcessor> requestProcessors = new ArrayList<>();
	private final List<IResponseProcessor> responseProcessors = new ArrayList<>();

	/**
	 * Convenience ctor using a default {@link HttpConfiguration} and the default
	 * way to manage the underlying Client.
	 *
	 * @param endpoint
	 *            The endpoint {@link URI} to use.
	 *
	 * @throws URISyntaxException
	 *             if the uri can not be parsed.
	 */
	public Protocol(String endpoint) throws URISyntaxException {
		this(new URI(endpoint), new HttpConfiguration());
	}

	/**
	 * Convenience ctor using a default {@link HttpConfiguration} and the
	 * supplied client to use.
	 *
	 * @param client
	 *            The client to use.
	 * @param endpoint
	 *            The {@link URI} to use.
	 */
	public Protocol(Client client, URI endpoint) {
		// The supplied client is used as given; none of the default configuration from
		// createClient (JSON mapper, logging, timeouts, proxy, SSL) is applied.
		this.client = client;
		this.endpoint = endpoint;
		this.httpConfiguration = new HttpConfiguration();
	}

	/**
	 * Convenience ctor using the given {@link HttpConfiguration} and the default way to manage the underlying Client.
	 *
	 * @param endpoint
	 *            The {@link URI} to use.
	 * @param httpConfiguration The http configuration to use.
	 */
	public Protocol(URI endpoint, HttpConfiguration httpConfiguration) {
		Objects.requireNonNull(endpoint);
		Objects.requireNonNull(httpConfiguration);
		this.httpConfiguration = httpConfiguration;
		this.endpoint = endpoint;
		// Must run after httpConfiguration is assigned, since createClient reads timeouts, proxy
		// and SSL settings from it.
		this.client = createClient();
	}

	/**
	 * Convenience ctor using the given {@link HttpConfiguration} and the default way to manage the underlying Client.
	 *
	 * @param endpoint
	 *            The {@link URL} to use.
	 * @param httpConfiguration The http configuration to use.
	 */
	public Protocol(URL endpoint, HttpConfiguration httpConfiguration) throws URISyntaxException {
		this(endpoint.toURI(), httpConfiguration);
	}

	public Protocol(URL endpoint) throws URISyntaxException {
		this(endpoint.toURI(), new HttpConfiguration());
	}

	/**
	 * Convenience ctor using a default {@link HttpConfiguration} and the default way to manage the underlying Client.
	 *
	 * @param endpoint
	 *            The {@link URI} to use.
	 */
	public Protocol(URI endpoint) {
		this(endpoint, new HttpConfiguration());
	}

	public void addRequestProcessor(IRequestProcessor requestProcessor) {
		requestProcessors.add(requestProcessor);
	}

	public void addResponseProcessor(IResponseProcessor responseProcessor) {
		responseProcessors.add(responseProcessor);
	}

	protected Client createClient() {

		// Payload logging at TRACE level, with each logged entity capped at 8192 bytes.
		LoggingFeature logging = new LoggingFeature(Log, Level.TRACE, LoggingFeature.Verbosity.PAYLOAD_TEXT, 8192);
		JacksonJsonProvider jacksonProvider = new JacksonJsonProvider(createObjectMapper());
		// Redirects are not followed so resumeGet callers receive the redirect response itself.
		ClientConfig config = new ClientConfig().register(jacksonProvider).register(logging).property(
				ClientProperties.FOLLOW_REDIRECTS, Boolean.FALSE);

		ClientBuilder builder = ClientBuilder.newBuilder().withConfig(config).
				connectTimeout(httpConfiguration.getConnectTimeout(), TimeUnit.MILLISECONDS).
				readTimeout(httpConfiguration.getReadTimeout(), TimeUnit.MILLISECONDS);
		if (httpConfiguration.isUseProxy()) {
			String proxyHost = System.getProperty("http.proxyHost");
			if (proxyHost == null) {
				Log.error("Proxy enabled, but system property http.proxyHost is not set; continuing without proxy");
			} else {
				String proxyScheme = proxyHost.startsWith("http") ? "" : "http://";
				String proxyPort = System.getProperty("http.proxyPort");
				String proxyUri = proxyPort == null ? proxyScheme + proxyHost : proxyScheme + proxyHost + ":" + proxyPort;
				String proxyUser = System.getProperty("http.proxyUser");
				String proxyPassword = System.getProperty("http.proxyPassword");

				builder.property(ClientProperties.PROXY_URI, proxyUri)
						.property(ClientProperties.PROXY_USERNAME, proxyUser)
						.property(ClientProperties.PROXY_PASSWORD, proxyPassword)
						.property(ClientProperties.REQUEST_ENTITY_PROCESSING, RequestEntityProcessing.BUFFERED);
			}
		}
		// if possible set ssl details
		HostnameVerifier hostnameVerifier = httpConfiguration.getHostnameVerifier();
		if (hostnameVerifier != null) {
			builder.hostnameVerifier(hostnameVerifier);
		}
		SSLContext sslContext = httpConfiguration.getSslContext();
		if (sslContext != null) {
			builder.sslContext(sslContext);
		}
		return builder.build();
	}

	protected ObjectMapper createObjectMapper() {
		ObjectMapper mapper = new ObjectMapper();
		DeserializationConfig dc = mapper.getDeserializationConfig();
		ContextAttributes attrs = ContextAttributes.getEmpty();
		// One counter shared by all mappers, so downloaded documents get distinct temp files
		// download-0.bytes, download-1.bytes and so on; the increment is atomic.
		ITransportItemLocatorFactory factory = new ITransportItemLocatorFactory() {

			@Override
			public ILocator createLocator(JsonParser parser, DeserializationContext ctxt) throws IOException {
				// Each deserialized transport document is backed by a new temp file; nothing here
				// deletes these files.
				return new FileLocator(new File(TempTools.getTempDir(), "download-" + downloadCounter.getAndIncrement() + ".bytes"));
			}
		};

		attrs = TransportDocumentLocatorDeserializer.setLocatorFactory(attrs, factory);
		dc = dc.with(attrs);
		mapper.setConfig(dc);
		return mapper;
	}

	public <RES> RES get(String path, Map<String, String> headers, Map<String, String> params, Class<RES> responseType)
			throws GearsServiceException {

		WebTarget target = target(path);
		if (params != null) {
			for (Entry<String, String> entry : params.entrySet()) {
				// Parameters become query parameters; a null params map adds none.
				target = target.queryParam(entry.getKey(), entry.getValue());
			}
		}

		Invocation.Builder builder = target.request(MediaType.APPLICATION_JSON_TYPE);

		if (headers != null) {
			for (Entry<String, String> entry : headers.entrySet()) {
				builder = builder.header(entry.getKey(), entry.getValue());
			}
		}

		for (IRequestProcessor processor : requestProcessors) {
			// The builder returned by a processor is discarded, so only changes made in place take
			// effect.
			processor.process(builder);
		}

		try {
			Response response = builder.get();
			return handleResponse(response, responseType);
		} catch (ProcessingException e) {
			throw new GearsServiceException(e);
		} catch (GearsServiceException e) {
			throw e;
		}
	}

	public Client getClient() {
		return client;
	}

	public URI getEndpoint() {
		return endpoint;
	}

	public HttpConfiguration getHttpConfiguration() {
		return httpConfiguration;
	}

	public String getStickyFieldName() {
		return stickyFieldName;
	}

	protected <RES> RES handleResponse(Response response, Class<RES> responseType) throws GearsServiceException {
		try {
			for (IResponseProcessor processor : responseProcessors) {
				// Processors run before the status check, so they can rewrite the status or entity
				// that the checks below see.
				response = processor.process(response);
			}
			// Raw responses skip error mapping, including non-2xx statuses.
			if (responseType == Response.class) {
				return (RES) response;
			}

			if (!response.getStatusInfo().getFamily().equals(Status.Family.SUCCESSFUL)) {
				// 401 is mapped to the fixed code unauthorized without reading the body.
				if (response.getStatusInfo().equals(Response.Status.UNAUTHORIZED)) {
					throw new GearsServiceException(response.getStatus(), "unauthorized", "authentication failed");
				}
				// Only an exact application/json media type is parsed; a type with parameters such
				// as charset does not match and falls to the generic error.
				if (MediaType.APPLICATION_JSON_TYPE.equals(response.getMediaType())) {
					ResponseError error = response.readEntity(ResponseError.class);
					if (error != null) {
						// A parsed error whose inner error is null throws NullPointerException,
						// which is caught below and rewrapped as status 500.
						throw new GearsServiceException(response.getStatus(), error.getError().getCode(), error
								.getError().getMessage());
					}
				}
				// Fallback when the body is not JSON or could not be parsed; the reason phrase, or
				// undefined if it is missing, becomes the message.
				throw new GearsServiceException(response.getStatus(), "undefined",
						Optional.ofNullable(response.getStatusInfo().getReasonPhrase()).orElse("undefined"));
			} else {
				return response.readEntity(responseType);
			}
		} catch (GearsServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new GearsServiceException(e);
		}
	}

	public <REQ, RES> RES postEntity(String path, Map<String, String> headers, Map<String, String> parameters,
			Entity<REQ> entity, Class<RES> responseType) throws GearsServiceException {

		WebTarget target = target(path);
		if (parameters != null) {
			for (Entry<String, String> entry : parameters.entrySet()) {
				target = target.queryParam(entry.getKey(), entry.getValue());
			}
		}

		// Posts accept any media type, unlike get, which requests JSON.
		Invocation.Builder builder = target.request(MediaType.WILDCARD_TYPE);

		if (headers != null) {
			for (Entry<String, String> entry : headers.entrySet()) {
				builder = builder.header(entry.getKey(), entry.getValue());
			}
		}

		for (IRequestProcessor processor : requestProcessors) {
			processor.process(builder);
		}

		try {
			Response response = builder.post(entity);
			return handleResponse(response, responseType);
		} catch (ProcessingException e) {
			throw new GearsServiceException(e);
		} catch (GearsServiceException e) {
			throw e;
		}
	}

	public <REQ, RES> RES postJson(String path, Map<String, String> headers, Map<String, String> parameters, REQ request,
			Class<RES> responseType) throws GearsServiceException {
		Entity<REQ> entity = Entity.json(request);
		return postEntity(path, headers, parameters, entity, responseType);
	}

	public <REQ, RES> RES postJson(String path, Map<String, String> headers, REQ request, Class<RES> responseType)
			throws GearsServiceException {
		return postJson(path, headers, null, request, responseType);
	}

	public <REQ, RES> RES postJson(String path, REQ request, Class<RES> responseType) throws GearsServiceException {
		return postJson(path, null, null, request, responseType);
	}

	public boolean removeRequestProcessor(IRequestProcessor requestProcessor) {
		return requestProcessors.remove(requestProcessor);
	}

	public boolean removeResponseProcessor(IResponseProcessor responseProcessor) {
		return responseProcessors.remove(responseProcessor);
	}

	public void setStickyFieldName(String stickyFieldName) {
		this.stickyFieldName = stickyFieldName;
	}

	protected WebTarget target(String path) {
		// Absolute URLs, such as links supplied by the service, are used unchanged; relative paths
		// are appended to the endpoint. A malformed path throws IllegalArgumentException.
		URI uri = URI.create(path);
		if (uri.isAbsolute()) {
			return getClient().target(path); // NOSONAR
		} else {
			return getClient().target(getEndpoint()).path(path);
		}
	}
}
