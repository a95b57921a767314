/*
 * Resolves an opaque bearer token by sending it in an Authorization header to a configured
 * endpoint through a JAX-RS client, then turning the JSON object returned into an OAuth2
 * principal. introspect calls validateToken, which builds the request via introspectionTarget and
 * getClient, and then convertClaimsSet, which adds JWT-style claims next to the SCIM data and asks
 * an optional converter for authorities. The client is built from the SSL context and hostname
 * verifier when initialize is called or on the first request, so those settings must be set before
 * then. Any non-2xx reply becomes an OAuth2IntrospectionException.
 */
package de.obvara.spring.security.scim;

import com.fasterxml.jackson.jakarta.rs.json.JacksonXmlBindJsonProvider;

import de.obvara.tools.jaxrs.logging.LoggingFeature;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.Response;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.core.OAuth2AuthenticatedPrincipal;
import org.springframework.security.oauth2.server.resource.introspection.OAuth2IntrospectionAuthenticatedPrincipal;
import org.springframework.security.oauth2.server.resource.introspection.OAuth2IntrospectionException;
import org.springframework.security.oauth2.server.resource.introspection.OpaqueTokenIntrospector;
import org.springframework.util.Assert;

/**
 * This {@code OpaqueScimTokenIntrospector} sends the bearer token to a SCIM
 * introspection endpoint and converts the returned SCIM data into an
 * authenticated principal.
 * <p>
 * The token is passed to the endpoint in the "Authorization" header.
 * 
 */
public class OpaqueScimTokenIntrospector implements OpaqueTokenIntrospector {

	/**
	 * Per-instance logger, also handed to the logging feature so request and response payloads are
	 * logged at DEBUG.
	 */
	private final Logger Log = LoggerFactory.getLogger(OpaqueScimTokenIntrospector.class);

	/**
	 * Claim key that holds the whole SCIM response map, which is also merged into the top level of
	 * the claims.
	 */
	private static final String CLAIM_SCIM = "scim";

	private String introspectionUri;

	/**
	 * Created lazily by getClient, or eagerly by initialize, and reused for every introspection
	 * afterwards.
	 */
	private Client client;

	/**
	 * Read only while the client is built, so a later change doesn't reach an existing client.
	 */
	private HostnameVerifier hostnameVerifier;

	private SSLContext sslContext;

	/**
	 * Optional; when null, every principal gets an empty authority list.
	 */
	private Converter<Map<String, Object>, Collection<GrantedAuthority>> grantedAuthoritiesConverter;

	public OpaqueScimTokenIntrospector(String introspectionUri) {
		// Throws IllegalArgumentException at construction rather than on the first request.
		Assert.notNull(introspectionUri, "introspectionUri cannot be null");
		this.introspectionUri = introspectionUri;
	}

	/**
	 * Retrieve relevant claims as extracted by the SCIM introspection and
	 * collect them in an {@link OAuth2AuthenticatedPrincipal} object.
	 * 
	 * @param scimData
	 *            The raw data as returned by the SCIM introspection endpoint.
	 * 
	 * @return The principal associated with the scimData.
	 */
	protected OAuth2AuthenticatedPrincipal convertClaimsSet(Map<String, Object> scimData) {
		Map<String, Object> claims = new HashMap<>();
		// Issue and not-before times are the moment of conversion, not values from the server; iat
		// 12:00:00 gives exp 12:05:00.
		Instant issueTime = Instant.now();
		Instant expireTime = issueTime.plus(5, ChronoUnit.MINUTES);
		claims.put("iss", getIntrospectionUri());
		claims.put("exp", expireTime);
		claims.put("iat", issueTime);
		claims.put("nbf", issueTime);
		claims.put("jti", UUID.randomUUID().toString());
		// The subject is the SCIM "id" attribute.
		claims.put("sub", scimData.get(ScimIds.id));
		claims.put(CLAIM_SCIM, scimData);
		// Merged last, so a SCIM attribute with the same key, such as "exp", overwrites the value
		// set above.
		claims.putAll(scimData);

		Collection<GrantedAuthority> authorities;
		if (getGrantedAuthoritiesConverter() == null) {
			authorities = Collections.emptyList();
		} else {
			authorities = getGrantedAuthoritiesConverter().convert(scimData);
		}

		return new OAuth2IntrospectionAuthenticatedPrincipal(claims, authorities);
	}

	/**
	 * The Jackson provider lets readEntity parse the JSON body into a Map; the logging feature
	 * records payload text with a limit of 10000.
	 */
	protected Client createClient() {
		ClientBuilder builder = ClientBuilder.newBuilder();
		if (getSslContext() != null) {
			builder.sslContext(getSslContext());
		}
		if (getHostnameVerifier() != null) {
			builder.hostnameVerifier(getHostnameVerifier());
		}
		return builder.build().register(new JacksonXmlBindJsonProvider())
				.register(new LoggingFeature(Log, Level.DEBUG, LoggingFeature.Verbosity.PAYLOAD_TEXT, 10000));
	}

	protected Client getClient() {
		if (client == null) {
			client = createClient();
		}
		return client;
	}

	public Converter<Map<String, Object>, Collection<GrantedAuthority>> getGrantedAuthoritiesConverter() {
		return grantedAuthoritiesConverter;
	}

	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}

	public String getIntrospectionUri() {
		return introspectionUri;
	}

	public SSLContext getSslContext() {
		return sslContext;
	}

	/**
	 * Builds the client now so SSL settings take effect up front; a second call replaces the
	 * current client.
	 */
	public void initialize() {
		client = createClient();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.security.oauth2.server.resource.introspection.
	 * OpaqueTokenIntrospector #introspect(java.lang.String)
	 */
	@Override
	public OAuth2AuthenticatedPrincipal introspect(String token) {
		// Any exception from the endpoint call propagates before conversion is attempted.
		Map<String, Object> scimData = validateToken(token);
		return convertClaimsSet(scimData);
	}

	/**
	 * A new target is made per request from the same client and URI.
	 */
	protected WebTarget introspectionTarget() {
		return getClient().target(getIntrospectionUri());
	}

	public void setGrantedAuthoritiesConverter(
			Converter<Map<String, Object>, Collection<GrantedAuthority>> grantedAuthoritiesConverter) {
		this.grantedAuthoritiesConverter = grantedAuthoritiesConverter;
	}

	public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
	}

	public void setSslContext(SSLContext sslContext) {
		this.sslContext = sslContext;
	}

	/**
	 * readEntity with the raw Map class gives an unchecked result.
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> validateToken(String token) {
		WebTarget target = introspectionTarget();

		// @formatter:off
		Invocation.Builder builder = target.request()
				.header("Authorization", "Bearer " + token);
		// @formatter:on

		Response response = builder.get();

		// Any 2xx status, such as 200, counts as success, and the body is read as a JSON object
		// into a map.
		if (response.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
			return response.readEntity(Map.class);
		}
		// Yields text like "error 401 calling introspection endpoint '<uri>', Unauthorized".
		String message = "error " + response.getStatus() + " calling introspection endpoint '"
				+ target.getUri() + "', " + response.getStatusInfo().getReasonPhrase();
		// Closed before throwing so the unread response is released.
		response.close();
		throw new OAuth2IntrospectionException(message);
	}

}
