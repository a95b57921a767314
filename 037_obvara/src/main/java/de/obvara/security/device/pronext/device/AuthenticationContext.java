/*
 * Holds the token for the signing services and keeps it current. authenticate gets a new token
 * from the authenticator. refresh exchanges the current token through the IdP client.
 * deauthenticate drops the token. Every change goes through setToken, which also stamps the local
 * issuing time. ensureAuthenticated is the usual entry point: it authenticates when there is no
 * token and refreshes when the stamp is over five minutes old.
 */
package de.obvara.security.device.pronext.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.pronext.client.IProNEXTAuthenticator;
import de.obvara.security.device.pronext.client.IdpClient;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Context to manage authentication with proNEXT signing.
 *
 */
public class AuthenticationContext {

	private static final Logger Log = LoggerFactory
			.getLogger(AuthenticationContext.class);

	/**
	 * A null token means not authenticated; isAuthenticated checks this field only.
	 */
	private byte[] token;

	/**
	 * Local time at which setToken stored the token, not a time read from the token; it is null
	 * exactly when the token is null.
	 */
	private Instant tokenIssuingTime;

	private IdpClient idpClient;

	private IProNEXTAuthenticator authenticator;

	private IArgs authenticationData;

	public AuthenticationContext(IProNEXTAuthenticator authenticator,
			IArgs authenticationData, IdpClient idpClient) {
		this.authenticator = authenticator;
		this.authenticationData = authenticationData;
		this.idpClient = idpClient;
	}

	public AuthenticationContext(IProNEXTAuthenticator authenticator,
			IdpClient idpClient) {
		// Uses an empty argument set as the authentication data.
		this(authenticator, Args.create(), idpClient);
	}

	public void authenticate() throws SecurityApplicationException {
		try {
			// Replaces any existing token; IOException from the authenticator is rethrown as
			// SecurityApplicationException with the same message.
			setToken(getAuthenticator().authenticate(getAuthenticationData()));
		} catch (IOException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Forget the current token
	 */
	public void deauthenticate() {
		setToken(null);
	}

	/**
	 * If there is no token, authenticate; if the token is older than five
	 * minutes, refresh it.
	 *
	 * @throws SecurityApplicationException
	 */
	public void ensureAuthenticated() throws SecurityApplicationException {
		// The refresh check runs only when a token is present, because shouldRefreshToken needs a
		// non-null issuing time.
		if (isAuthenticated()) {
			if (shouldRefreshToken()) {
				refresh();
			}
		} else {
			authenticate();
		}
	}

	protected IArgs getAuthenticationData() {
		return authenticationData;
	}

	/**
	 * @return The authenticator used to obtain the token
	 */
	public IProNEXTAuthenticator getAuthenticator() {
		return authenticator;
	}

	protected IdpClient getIdpClient() {
		return idpClient;
	}

	public byte[] getToken() {
		return token;
	}

	protected Instant getTokenIssuingTime() {
		return tokenIssuingTime;
	}

	public boolean isAuthenticated() {
		return getToken() != null;
	}

	public boolean isAuthenticationPrincipalAvailable() {
		return getAuthenticator().isAvailable();
	}

	/**
	 * Sends the current token to the IdP and stores the result, which also resets the issuing
	 * time; it needs a token to be set first.
	 */
	public void refresh() throws SecurityApplicationException {
		try {
			setToken(getIdpClient().refreshToken(getToken()));
		} catch (IOException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Keeps the token and its issuing time in step, so the five-minute age in shouldRefreshToken
	 * always counts from the last store.
	 */
	protected void setToken(byte[] token) {
		this.token = token;
		if (token == null) {
			this.tokenIssuingTime = null;
		} else {
			this.tokenIssuingTime = Instant.now();
		}
	}

	protected boolean shouldRefreshToken() {
		// A token stored at minute 0 is refreshed from any instant after minute 5; at exactly
		// minute 5, isAfter is false, so no refresh happens yet.
		Instant refreshAfter = getTokenIssuingTime().plus(5, ChronoUnit.MINUTES);
		return Instant.now().isAfter(refreshAfter);
	}

}
