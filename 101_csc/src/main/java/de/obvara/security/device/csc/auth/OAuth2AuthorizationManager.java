/*
 * Obtains OAuth2 access tokens from a remote authorization server, either as a cached service
 * token or as a one-off token authorizing signatures for given hashes. For the service token,
 * authorizeService first reuses an unexpired cached token, then tries a refresh-token grant, and
 * otherwise returns a conversation that redirects to the authorize endpoint. That conversation
 * turns the callback's authorization response into a code grant, exchanges it at the token
 * endpoint, and stores the result. The cached token, its expiry, the refresh token and the pending
 * service conversation are shared state guarded by lock. The setters must be called first, since
 * oauth2BaseUri and clientSecret are dereferenced without checks.
 */
package de.obvara.security.device.csc.auth;

import com.nimbusds.oauth2.sdk.AuthorizationCode;
import com.nimbusds.oauth2.sdk.AuthorizationCodeGrant;
import com.nimbusds.oauth2.sdk.AuthorizationGrant;
import com.nimbusds.oauth2.sdk.AuthorizationRequest;
import com.nimbusds.oauth2.sdk.AuthorizationResponse;
import com.nimbusds.oauth2.sdk.ErrorObject;
import com.nimbusds.oauth2.sdk.GeneralException;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.RefreshTokenGrant;
import com.nimbusds.oauth2.sdk.ResponseType;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.auth.ClientAuthentication;
import com.nimbusds.oauth2.sdk.auth.ClientSecretPost;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.id.State;
import com.nimbusds.oauth2.sdk.token.AccessToken;
import com.nimbusds.oauth2.sdk.token.RefreshToken;
import com.nimbusds.oauth2.sdk.token.Tokens;

import de.obvara.security.device.csc.oauth2.HttpRequestHandler;
import de.obvara.security.device.csc.oauth2.TokenResponseParser;
import de.obvara.security.device.csc.util.Conversations;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.jaxrs.RequestContext;

import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAuth2AuthorizationManager implements AuthorizationManager {

	/** Default margin for considering an access token to be no longer valid. */
	public static final Duration DEFAULT_ACCESS_TOKEN_LIFETIME_MARGIN = Duration.ofMinutes(1);

	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Field initializers run in textual order, so logger must stay declared above this line or the
	 * handler would receive null.
	 */
	private HttpRequestHandler httpRequestHandler = new HttpRequestHandler(logger);

	private URI oauth2BaseUri;
	private ClientID clientId;
	private Secret clientSecret;
	private AccountTokenSupplier accountTokenSupplier;
	/**
	 * Subtracted from the server-reported lifetime, so a cached token is dropped shortly before
	 * the server would reject it.
	 */
	private Duration accessTokenLifetimeMargin = DEFAULT_ACCESS_TOKEN_LIFETIME_MARGIN;

	private URI callbackUri;

	/**
	 * Guards accessToken, accessTokenExpirationTime, refreshToken and
	 * serviceAuthorizationConversation; finishServiceAuthorization takes it too because it may run
	 * later, when a conversation completes.
	 */
	private Object lock = new Object();
	/**
	 * Instant.MIN whenever no usable token is cached, so the validity check in authorizeService
	 * fails.
	 */
	private Instant accessTokenExpirationTime;
	private AccessToken accessToken;
	private RefreshToken refreshToken;
	/**
	 * Kept so that concurrent callers share one pending interactive authorization instead of each
	 * starting its own redirect.
	 */
	private IConversation<AccessToken> serviceAuthorizationConversation;

	public void setOauth2BaseUri(final URI oauth2BaseUri) {
		this.oauth2BaseUri = oauth2BaseUri;
	}

	public void setClientId(final String clientId) {
		this.clientId = new ClientID(clientId);
	}

	public void setClientSecret(final Secret clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setAccountTokenSupplier(final AccountTokenSupplier accountTokenSupplier) {
		this.accountTokenSupplier = accountTokenSupplier;
	}

	public void setAccessTokenLifetimeMargin(final Duration accessTokenLifetimeMargin) {
		this.accessTokenLifetimeMargin = accessTokenLifetimeMargin;
	}

	public void setCallbackUri(final URI callbackUri) {
		this.callbackUri = callbackUri;
	}

	@Override
	public IConversation<AccessToken> authorizeService() {
		synchronized (this.lock) {
			// Return current access token, if it's still valid
			if (this.accessToken != null && this.accessTokenExpirationTime.isAfter(Instant.now())) {
				this.logger.trace("Access token is still valid");
				return Conversation.completed(this.accessToken);
			} else {
				this.accessToken = null;
				this.accessTokenExpirationTime = Instant.MIN;
			}
			// Refresh access token
			if (this.refreshToken != null) {
				try {
					this.logger.trace("Trying to refresh access token");
					// The refresh runs synchronously while holding lock, so other callers wait for
					// this HTTP round trip.
					final Tokens tokens = requestTokens(new RefreshTokenGrant(this.refreshToken));
					this.logger.trace("Refreshed access token");
					return Conversation.completed(finishServiceAuthorization(tokens));
				} catch (final GeneralException | IOException e) {
					// Ignore and start over
					this.logger.warn("Failed to refresh access token", e);
					// Dropping the rejected refresh token makes this call fall through to
					// interactive authorization, and later calls do not retry it.
					this.refreshToken = null;
				}
			}
			// Create new access token
			if (this.serviceAuthorizationConversation == null || this.serviceAuthorizationConversation.isDone()) {
				this.serviceAuthorizationConversation = createServiceAuthorizationConversation();
			}
			return this.serviceAuthorizationConversation;
		}
	}

	private IConversation<AccessToken> createServiceAuthorizationConversation() {
		final IConversation<AuthorizationResponse> authorizeCallback = new Conversation<>("oauth2/authorize (service)");
		final URI authorizationCallbackUri = determineCallbackUri();
		// URI.resolve replaces the last path segment unless the base ends with a slash: base path
		// "/csc/v1/" gives "/csc/v1/oauth2/authorize", but "/csc/v1" gives
		// "/csc/oauth2/authorize".
		final URI authorizationUri = this.oauth2BaseUri.resolve("oauth2/authorize");
		final AuthorizationRequest.Builder authorizationRequestBuilder = new AuthorizationRequest.Builder(
				ResponseType.CODE, this.clientId)
				.endpointURI(authorizationUri) //
				.scope(new Scope("service")) //
				.redirectionURI(authorizationCallbackUri) //
				.state(new State(authorizeCallback.getHandle()));
		final String accountToken = getAccountToken();
		if (accountToken != null) {
			authorizationRequestBuilder.customParameter("account_token", accountToken);
		}
		final AuthorizationRequest authorizationRequest = authorizationRequestBuilder.build();
		redirect(authorizeCallback, authorizationRequest.toURI());
		// The same callback URI goes into the code grant because OAuth2 requires the token request
		// to repeat the redirect URI sent in the authorization request.
		return authorizeCallback //
				.thenApply(authorizationResponse -> createAuthorizationGrant(
						authorizationResponse, authorizationCallbackUri)) //
				.thenApply(this::requestTokens) //
				.thenApply(this::finishServiceAuthorization); //
	}

	/**
	 * Expiry is now plus the lifetime in seconds minus the margin: 3600 s with the default
	 * one-minute margin counts as expired after 59 minutes. A lifetime of 0 yields a time already
	 * past, so such a token is never reused. The refresh token is overwritten even when the
	 * response has none.
	 */
	private AccessToken finishServiceAuthorization(final Tokens tokens) {
		synchronized (this.lock) {
			this.accessToken = tokens.getAccessToken();
			this.accessTokenExpirationTime = this.accessToken == null //
					? Instant.MIN //
					: Instant.now().plus(this.accessToken.getLifetime(), ChronoUnit.SECONDS)
							.minus(this.accessTokenLifetimeMargin);
			this.refreshToken = tokens.getRefreshToken();
			return this.accessToken;
		}
	}

	/**
	 * Nothing is cached here: each call starts a new redirect with scope "credential", and the
	 * refresh token is neither used nor stored. Two hashes give numSignatures "2" and hash
	 * "<b64-1>,<b64-2>".
	 */
	@Override
	public IConversation<AccessToken> authorizeSignature(final String credentialId, final List<byte[]> hashes) {
		this.logger.debug("Authorizing signature: credentialId={}, #hashes={}", credentialId, hashes.size());
		final IConversation<AuthorizationResponse> authorizeCallback = new Conversation<>(
				"oauth2/authorize (credential)");
		final URI authorizationCallbackUri = determineCallbackUri();
		final URI authorizationUri = this.oauth2BaseUri.resolve("oauth2/authorize");
		final AuthorizationRequest.Builder authorizationRequestBuilder = new AuthorizationRequest.Builder(
				ResponseType.CODE, this.clientId)
				.endpointURI(authorizationUri) //
				.scope(new Scope("credential")) //
				.redirectionURI(authorizationCallbackUri) //
				.customParameter("credentialId", credentialId) //
				.customParameter("numSignatures", String.valueOf(hashes.size())) //
				.customParameter("hash", hashes.stream().map(Base64.getEncoder()::encodeToString) //
						.collect(Collectors.joining(","))) //
				.state(new State(authorizeCallback.getHandle()));
		final String accountToken = getAccountToken();
		if (accountToken != null) {
			authorizationRequestBuilder.customParameter("account_token", accountToken);
		}
		final AuthorizationRequest authorizationRequest = authorizationRequestBuilder.build();
		redirect(authorizeCallback, authorizationRequest.toURI());
		return authorizeCallback //
				.thenApply(authorizationResponse -> createAuthorizationGrant(
						authorizationResponse, authorizationCallbackUri)) //
				.thenApply(this::requestTokens) //
				.thenApply(tokens -> tokens.getAccessToken()); //
	}

	/**
	 * A configured callback URI wins; otherwise it is derived from the request currently being
	 * handled, so that path only works inside a request context.
	 */
	private URI determineCallbackUri() {
		if (this.callbackUri != null) {
			return this.callbackUri;
		}
		return RequestContext.get().getUriBuilderContext().path("api/csc/callback").build();
	}

	/**
	 * A success yields a code grant bound to the callback URI; an error response becomes a
	 * GeneralException carrying the server's ErrorObject.
	 */
	private AuthorizationGrant createAuthorizationGrant(final AuthorizationResponse authorizationResponse,
			final URI callbackUri) throws GeneralException {
		if (authorizationResponse.indicatesSuccess()) {
			final AuthorizationCode code = authorizationResponse.toSuccessResponse().getAuthorizationCode();
			return new AuthorizationCodeGrant(code, callbackUri);
		} else {
			final ErrorObject error = authorizationResponse.toErrorResponse().getErrorObject();
			final String message = createMessage("Authorization failed", error);
			throw new GeneralException(message, error);
		}
	}

	/**
	 * Records the redirection, makes the conversation's reply an HTTP redirect to uri, and
	 * publishes it in the registry.
	 */
	private void redirect(final IConversation<?> conversation, final URI uri) {
		Conversations.setRedirection(conversation, uri);
		conversation.setReplyStage(new HttpRedirectStage(uri, false, false));
		ConversationRegistry.publishForLifetime(conversation);
		this.logger.trace("Redirected conversation {} to {}", conversation, uri);
	}

	/**
	 * Code "access_denied" with description "User cancelled" gives "Authorization failed: User
	 * cancelled (access_denied)". Without a description it gives "Authorization failed
	 * (access_denied)", and a missing or empty code becomes "unknown".
	 */
	private String createMessage(final String message, final ErrorObject error) {
		if (error == null) {
			return message;
		}
		String code = error.getCode();
		if (code == null || code.isEmpty()) {
			code = "unknown";
		}
		final String description = error.getDescription();
		return description == null || description.isEmpty() //
				? String.format("%s (%s)", message, code) //
				: String.format("%s: %s (%s)", message, description, code);
	}

	/**
	 * Authenticates with client_secret_post, so the client ID and secret travel in the form body.
	 * A secret that cannot be read, an unparseable response and an error response each end in
	 * GeneralException.
	 */
	private Tokens requestTokens(final AuthorizationGrant authorizationGrant) throws IOException, GeneralException {
		this.logger.trace("Requesting token");
		final URI tokenUri = this.oauth2BaseUri.resolve("oauth2/token");
		final ClientAuthentication clientAuthentication;
		try {
			clientAuthentication = new ClientSecretPost(this.clientId,
					new com.nimbusds.oauth2.sdk.auth.Secret(this.clientSecret.getString()));
		} catch (final GeneralSecurityException e) {
			throw new GeneralException("Bad client secret", e);
		}
		final TokenRequest tokenRequest = new TokenRequest(tokenUri, clientAuthentication, authorizationGrant);
		TokenResponse tokenResponse;
		try {
			tokenResponse = this.httpRequestHandler.send(tokenRequest, TokenResponseParser::parse);
		} catch (final ParseException e) {
			throw new GeneralException("Invalid token response", e);
		}
		if (tokenResponse.indicatesSuccess()) {
			return tokenResponse.toSuccessResponse().getTokens();
		}
		final ErrorObject error = tokenResponse.toErrorResponse().getErrorObject();
		throw new GeneralException("Failed to obtain token", error);
	}

	private String getAccountToken() {
		// A null supplier yields null, which makes callers omit the account_token parameter.
		return this.accountTokenSupplier == null ? null : this.accountTokenSupplier.getAccountToken();
	}

	@Override
	public String toString() {
		// The secret is shown only as "?" or "none", so it never reaches logs through this string.
		return String.format("%s(oauth2Base=%s, clientId=%s, clientSecret=%s, " //
				+ "accountToken=%s, accessTokenLifetimeMargin=%s, callback=%s)", //
				this.getClass().getSimpleName(), //
				this.oauth2BaseUri, //
				this.clientId, //
				this.clientSecret == null ? "none" : "?", //
				this.accountTokenSupplier, //
				this.accessTokenLifetimeMargin, //
				this.callbackUri == null ? "autodetect" : this.callbackUri); //
	}

}
