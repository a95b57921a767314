package de.obvara.tools.webhook.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.tools.collection.MapTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.jaxrs.logging.LoggingFeature;
import de.obvara.tools.ssl.ISslContextProvider;
import de.obvara.tools.ssl.SslContextProvider;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.webhook.api.IWebhookAuthenticator;
import de.obvara.tools.webhook.api.IWebhookStub;
import de.obvara.tools.webhook.api.WebhookConfigurationException;
import de.obvara.tools.webhook.api.WebhookException;
import de.obvara.tools.webhook.api.WebhookExecutionException;
import de.obvara.tools.webhook.api.WebhookRegistry;

import jakarta.annotation.PostConstruct;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ContextResolver;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A standard webhook stub implementation.
 */
public class StandardWebhookStub implements IWebhookStub {

	/**
	 * Makes the stub's own mapper available to providers that resolve an ObjectMapper from the
	 * client context.
	 */
	public class ObjectMapperResolver implements ContextResolver<ObjectMapper> {

		@Override
		public ObjectMapper getContext(Class<?> type) {
			return getObjectMapper();
		}
	}

	private static final Logger Log = LoggerFactory.getLogger(StandardWebhookStub.class);

	/**
	 * Negative means no timeout is set on the client builder, leaving the client default.
	 */
	private long connectTimeout = -1;

	private long readTimeout = -1;

	private String id;

	private String endpointUrl;

	private Secret secret;

	private Client client;

	private boolean followRedirects = false;

	/**
	 * By default a failed call is logged and execute returns null instead of throwing.
	 */
	private boolean swallowExceptions = true;

	private WebhookException exception;

	/**
	 * Only "GET" and "POST" are accepted by execute; matching is case sensitive.
	 */
	private String method = "GET";

	/**
	 * Cached after first use, so changing the endpoint URL afterwards has no effect on this stub.
	 */
	private WebTarget target;

	private boolean async = false;

	private ObjectMapper objectMapper;

	private IWebhookAuthenticator authenticator;

	private ISslContextProvider sslContextProvider;

	/**
	 * Create the REST client that will be used to communicate with the remote
	 * webhook endpoint.
	 */
	protected Client createClient() throws WebhookException {
		try {
			JacksonJsonProvider jacksonProvider = new JacksonJsonProvider(getObjectMapper());

			ClientBuilder builder = ClientBuilder.newBuilder();
			builder.register(jacksonProvider);
			builder.register(new ObjectMapperResolver());
			builder.register(new LoggingFeature(Log, LoggingFeature.Verbosity.PAYLOAD_ANY));
			// Jersey specific property; other client implementations may ignore it.
			builder.property("jersey.config.client.followRedirects", isFollowRedirects());
			// The SSL provider is read once here; setting it after the client exists has no
			// effect.
			ISslContextProvider tmpProvider = (getSslContextProvider() == null) ? SslContextProvider.get()
					: getSslContextProvider();
			SSLContext sslContext = tmpProvider.createSslContext();
			builder.sslContext(sslContext);
			HostnameVerifier hostnameVerifier = tmpProvider.createHostnameVerifier();
			// Without a verifier from the provider the client keeps its default hostname checking.
			if (hostnameVerifier != null) {
				builder.hostnameVerifier(hostnameVerifier);
			}
			if (getConnectTimeout() >= 0) {
				builder.connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS);
			}
			if (getReadTimeout() >= 0) {
				builder.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS);
			}
			return builder.build();
		} catch (Exception e) {
			// Any setup failure, including SSL context creation, is reported as a configuration
			// error.
			throw new WebhookConfigurationException(e);
		}
	}

	protected ObjectMapper createObjectMapper() {
		ObjectMapper mapper = new ObjectMapper();
		// Lets payload beans without serializable properties be sent as empty JSON objects instead
		// of failing.
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		return mapper;
	}

	/**
	 * Create query parameters from the parameter map by flattening it with
	 * {@link MapTools#flatten}.
	 *
	 * @param params
	 *            map of params
	 * @return flattened params
	 */
	protected Map<String, Object> createParams(Map params) {
		return MapTools.flatten(params);
	}

	protected WebTarget createTarget() throws WebhookException {
		return getClient().target(getEndpointUrl());
	}

	protected WebTarget createTargetGET() throws WebhookException {
		return getTarget();
	}

	protected WebTarget createTargetPOST() throws WebhookException {
		return getTarget();
	}

	protected <REQ, RES> RES doGet(Map<String, String> headers, Map<String, Object> params,
			Class<RES> responseContentClass) throws WebhookException {
		WebTarget tempTarget = createTargetGET();
		if (params != null) {
			// add request parameters
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object value = entry.getValue();
				if (value != null) {
					// Passing the value through a template makes the client encode it as a query
					// parameter value.
					tempTarget = tempTarget.queryParam(entry.getKey(), "{var}").resolveTemplate("var", value);
				}
			}
		}
		// Accepting any media type lets the endpoint answer with whatever content it produces.
		Invocation.Builder builder = tempTarget.request(new MediaType[] { MediaType.WILDCARD_TYPE });
		if (headers != null) {
			// add request headers
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				builder = builder.header(entry.getKey(), entry.getValue());
			}
		}
		// Authentication runs after the custom headers, so it can override an Authorization header
		// set there.
		if (getAuthenticator() != null) {
			getAuthenticator().process(builder);
		}
		Invocation invocation = builder.buildGet();
		return invoke(invocation, responseContentClass);
	}

	protected <REQ, RES> RES doPostEntity(Map<String, String> headers, Entity<REQ> requestEntity,
			Class<RES> responseContentClass) throws WebhookException {
		WebTarget tempTarget = createTargetPOST();
		Invocation.Builder builder = tempTarget.request(new MediaType[] { MediaType.WILDCARD_TYPE });
		if (headers != null) {
			// add request headers
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				builder = builder.header(entry.getKey(), entry.getValue());
			}
		}
		if (getAuthenticator() != null) {
			getAuthenticator().process(builder);
		}
		Invocation invocation = builder.buildPost(requestEntity);
		return invoke(invocation, responseContentClass);
	}

	@Override
	public Object execute(Object payload) throws WebhookException {
		try {
			Log.debug("webhook {} send {}", id, payload);
			// For GET the payload becomes query parameters: converted to a map, then flattened.
			if ("GET".equals(getMethod())) {
				// convert bean to Map
				Map map = getObjectMapper().convertValue(payload, Map.class);
				Map<String, Object> params = createParams(map);
				return doGet(null, params, Object.class);
			} else if ("POST".equals(getMethod())) {
				Entity<Object> requestEntity = Entity.json(payload);
				return doPostEntity(null, requestEntity, Object.class);
			} else {
				// Thrown inside the try, so with swallowing enabled an invalid method is only
				// logged.
				throw new WebhookConfigurationException("invalid method " + getMethod());
			}
		} catch (Exception e) {
			if (isSwallowExceptions()) {
				Log.warn("webhook {} call to {} failed", getId(), getEndpointUrl(), e);
				return null;
			} else {
				// Rethrows as WebhookExecutionException typed, so callers see one exception kind.
				throw ExceptionTools.createTyped(e, WebhookExecutionException.class);
			}
		}
	}

	/**
	 * @return the authenticator
	 */
	public IWebhookAuthenticator getAuthenticator() {
		return authenticator;
	}

	/**
	 * Synchronized so concurrent first calls build just one client.
	 */
	public synchronized Client getClient() throws WebhookException {
		if (client == null) {
			client = createClient();
		}
		return client;
	}

	/**
	 * @return the connectTimeout
	 */
	public long getConnectTimeout() {
		return connectTimeout;
	}

	public String getEndpointUrl() {
		return endpointUrl;
	}

	/**
	 * @return the exception
	 */
	public WebhookException getException() {
		return exception;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * The HTTP method. Should be one of "GET" or "POST".
	 *
	 * @return the method
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * Created lazily; setting a mapper after the client was built does not change the registered
	 * JSON provider.
	 */
	public synchronized ObjectMapper getObjectMapper() {
		if (objectMapper == null) {
			objectMapper = createObjectMapper();
		}
		return objectMapper;
	}

	/**
	 * @return the readTimeout
	 */
	public long getReadTimeout() {
		return readTimeout;
	}

	/**
	 * The secret associated with this webhook. The value can be null.
	 *
	 * @return the secret
	 */
	public Secret getSecret() {
		return secret;
	}

	/**
	 * The SSL context provider for creating SSL contexts. If not set the default
	 * provider from {@link SslContextProvider#get()} is used.
	 *
	 * @return the sslContextProvider
	 */
	public ISslContextProvider getSslContextProvider() {
		return sslContextProvider;
	}

	protected synchronized WebTarget getTarget() throws WebhookException {
		if (target == null) {
			target = createTarget();
		}
		return target;
	}

	protected <RES> RES handleResponse(Response response, Class<RES> responseContentClass) {
		try {
			// Any non-2xx status becomes an exception; the response is still closed by the finally
			// block.
			if (!response.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				throw new WebApplicationException(response);
			}
			// With Object.class as target the JSON body is read into generic maps, lists or
			// scalars.
			return response.readEntity(responseContentClass);
		} finally {
			response.close();
		}
	}

	/**
	 * Install this stub. This means: make it visible for lookup in
	 * {@link WebhookRegistry#get()}. Stubs without an id are not registered.
	 */
	@PostConstruct
	public void install() {
		// Called once after container construction; stubs without an id stay unreachable by
		// lookup.
		if (!StringTools.isEmpty(getId())) {
			WebhookRegistry.get().registerStub(this);
		}
	}

	protected <RES> RES invoke(Invocation invocation, Class<RES> responseContentClass) throws WebhookException {
		try {
			if (isAsync()) {
				// The future is dropped: async calls always return null and errors from the call
				// are not reported here.
				invocation.submit();
				return null;
			} else {
				Response response = invocation.invoke();
				return handleResponse(response, responseContentClass);
			}
		} catch (Exception e) {
			// Wraps both transport errors and non-success status responses.
			throw new WebhookExecutionException(e);
		}
	}

	/**
	 * Whether to invoke the webhook asynchronously or wait for the response.
	 *
	 * @return the async
	 */
	public boolean isAsync() {
		return async;
	}

	/**
	 * @return the followRedirects
	 */
	public boolean isFollowRedirects() {
		return followRedirects;
	}

	/**
	 * @return the swallowExceptions
	 */
	public boolean isSwallowExceptions() {
		return swallowExceptions;
	}

	/**
	 * @param async
	 *            the async to set
	 */
	public void setAsync(boolean async) {
		this.async = async;
	}

	/**
	 * @param authenticator
	 *            the authenticator to set
	 */
	public void setAuthenticator(IWebhookAuthenticator authenticator) {
		this.authenticator = authenticator;
	}

	/**
	 * Timeout in milliseconds for connecting to a remote server.
	 *
	 * @param connectTimeout
	 *            the connectTimeout to set
	 */
	public void setConnectTimeout(long connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setEndpointUrl(String endpoint) {
		this.endpointUrl = endpoint;
	}

	protected void setException(WebhookException exception) {
		this.exception = exception;
	}

	/**
	 * @param followRedirects
	 *            the followRedirects to set
	 */
	public void setFollowRedirects(boolean followRedirects) {
		this.followRedirects = followRedirects;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param method
	 *            the method to set
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	public synchronized void setObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

	/**
	 * Timeout in milliseconds for reading data from a remote server.
	 *
	 * @param readTimeout
	 *            the readTimeout to set
	 */
	public void setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * @param secret
	 *            the secret to set
	 */
	public void setSecret(Secret secret) {
		this.secret = secret;
	}

	/**
	 * @param sslContextProvider
	 *            the sslContextProvider to set
	 */
	public void setSslContextProvider(ISslContextProvider sslContextProvider) {
		this.sslContextProvider = sslContextProvider;
	}

	/**
	 * @param propagateError
	 *            whether exceptions are swallowed instead of propagated
	 */
	public void setSwallowExceptions(boolean propagateError) {
		this.swallowExceptions = propagateError;
	}
}
