package de.obvara.security.device.deepsign.device;

import com.nimbusds.oauth2.sdk.ClientCredentialsGrant;
import com.nimbusds.oauth2.sdk.ErrorObject;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.auth.ClientSecretBasic;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.token.AccessToken;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.deepsign.app.signature.DeepSignSignerException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;

import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;

/**
 * A device for the DeepSign remote signing service: holds the REST client, the service
 * endpoints and the OAuth2 client credentials used to authorize each request.
 */
@FactoredBy(factory = DeepSignDeviceProvider.class)
public class DeepSignDevice extends CommonDevice<DeepSignDeviceProvider> {

	public static final String LIC_PRODUCT = "de.obvara.security.device.deepsign";

	/** The base URI of the signing API; "sign", "seal" and "&lt;hash_key&gt;/status" are resolved against it. */
	public static final String ARG_API_BASE_URI = "apiBaseUri";

	/** The register endpoint, resolved against the API base URI (default "register"). */
	public static final String ARG_REGISTER_ENDPOINT = "registerEndpoint";

	/** The OAuth2 token endpoint. */
	public static final String ARG_TOKEN_ENDPOINT = "tokenEndpoint";

	public static final String ARG_CLIENT_ID = "clientId";

	public static final String ARG_CLIENT_SECRET = "clientSecret";

	/** The OAuth2 scope to ask for (optional). */
	public static final String ARG_SCOPE = "scope";

	private URI apiBaseUri;

	private URI registerEndpoint;

	private URI tokenEndpoint;

	private String clientId;

	private Secret clientSecret;

	private String scope;

	private Client client;

	protected DeepSignDevice(DeepSignDeviceProvider provider, String id) {
		super(provider, id);
	}

	/**
	 * Obtain a new access token for the service with the client credentials grant.
	 *
	 * @return the access token
	 * @throws DeepSignSignerException if the token request fails or is refused
	 */
	public AccessToken authorizeService() throws DeepSignSignerException {
		// A new token is requested on every call; nothing here caches it.
		TokenResponse response;
		try {
			ClientSecretBasic authentication = new ClientSecretBasic(new ClientID(clientId),
					new com.nimbusds.oauth2.sdk.auth.Secret(new String(clientSecret.getChars())));
			// Without a configured scope, the token request carries no scope.
			Scope tokenScope = scope == null ? null : Scope.parse(scope);
			TokenRequest request = new TokenRequest(tokenEndpoint, authentication, new ClientCredentialsGrant(),
					tokenScope);
			// Transport, parse and security errors all become DeepSignSignerException.
			response = TokenResponse.parse(request.toHTTPRequest().send());
		} catch (IOException | ParseException | GeneralSecurityException e) {
			throw new DeepSignSignerException(e);
		}
		if (!response.indicatesSuccess()) {
			ErrorObject error = response.toErrorResponse().getErrorObject();
			// A refused request, for example one with wrong credentials, reports the OAuth2 error
			// code and description.
			throw new DeepSignSignerException(error.getCode() + ": " + error.getDescription());
		}
		return response.toSuccessResponse().getTokens().getAccessToken();
	}

	@Override
	public void configure(IArgs args) throws Exception {
		super.configure(args);
		// Only the base URI and the token endpoint are required; client id, secret and scope may
		// be missing.
		String baseUri = ArgTools.getString(args, ARG_API_BASE_URI, null);
		if (baseUri == null) {
			throw ExceptionTools.argumentRequired(ARG_API_BASE_URI);
		}
		String tokenUri = ArgTools.getString(args, ARG_TOKEN_ENDPOINT, null);
		if (tokenUri == null) {
			throw ExceptionTools.argumentRequired(ARG_TOKEN_ENDPOINT);
		}
		// A malformed URI makes URI.create throw IllegalArgumentException, so configure fails.
		apiBaseUri = URI.create(baseUri);
		registerEndpoint = apiBaseUri.resolve(ArgTools.getString(args, ARG_REGISTER_ENDPOINT, "register"));
		tokenEndpoint = URI.create(tokenUri);
		clientId = ArgTools.getString(args, ARG_CLIENT_ID, null);
		clientSecret = ArgTools.getSecretHide(args, ARG_CLIENT_SECRET, Secret.EMPTY);
		scope = ArgTools.getString(args, ARG_SCOPE, null);
		// Reconfiguring replaces the REST client, and the old client is closed first.
		if (client != null) {
			client.close();
		}
		client = ClientBuilder.newClient();
	}

	public URI getapiBaseUri() {
		return apiBaseUri;
	}

	public Client getClient() {
		return client;
	}

	public URI getRegisterEndpoint() {
		return registerEndpoint;
	}

	public URI getTokenEndpoint() {
		return tokenEndpoint;
	}
}
