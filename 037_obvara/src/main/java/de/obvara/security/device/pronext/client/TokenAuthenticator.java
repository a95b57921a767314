/*
 * Signs in at the IdP by issuing its own short-lived JWT for a user name and sending it as a
 * bearer token. authenticate checks the user name, builds the token, and creates an
 * IdpAuthenticationClient with the default SSL context of SslContextProvider, then returns the
 * IdP's token bytes. The issuer and shared secret are set through setters; they fill the token's
 * issuer claim and decide whether the token is HMAC-signed.
 */
package de.obvara.security.device.pronext.client;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.PlainJWT;
import com.nimbusds.jwt.SignedJWT;

import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.ssl.SslContextProvider;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenAuthenticator implements IProNEXTAuthenticator {

	private static final Logger Log = LoggerFactory.getLogger(TokenAuthenticator.class);

	public static final String ARG_USER_NAME = "userName";

	private IdpClient idpClient;

	private String issuer;

	private Secret sharedSecret;

	public TokenAuthenticator(IdpClient idpClient) {
		this.idpClient = idpClient;
	}

	public TokenAuthenticator(String idpUrl) {
		this(new IdpClient(idpUrl));
	}

	/**
	 * The user name comes from the userName argument, and a null or empty value fails before any
	 * network call. Handshake failures map to AuthenticationFailed; other I/O, crypto or JOSE
	 * errors map to SecurityApplicationException.
	 */
	@Override
	public byte[] authenticate(IArgs authenticationData) throws SecurityApplicationException, IOException {
		try {
			String userName = ArgTools.getString(authenticationData, ARG_USER_NAME, null);
			if (StringTools.isEmpty(userName)) {
				throw new AuthenticationFailed("user name is missing");
			}
			String authenticationToken = createAuthenticationToken(userName);
			IdpAuthenticationClient client = createIdpAuthenticationClient();
			return client.authenticateToken(authenticationToken);
		} catch (IOException | GeneralSecurityException | JOSEException e) {
			if (ExceptionTools.isInChain(e, SSLHandshakeException.class)) {
				throw new AuthenticationFailed(e);
			}
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

	protected String createAuthenticationToken(String userName) throws JOSEException, GeneralSecurityException {
		// The claims are subject, issuer and an expiry five minutes from now; for example, a token
		// made at 10:00:00 expires at 10:05:00.
		JWTClaimsSet claimsSet = new JWTClaimsSet.Builder()
				.subject(userName)
				.issuer(getIssuer())
				.expirationTime(Date.from(Instant.now().plus(5, ChronoUnit.MINUTES)))
				.build();
		// Without a shared secret, the token is an unsigned JWT whose header algorithm is none.
		if (getSharedSecret() == null) {
			return new PlainJWT(claimsSet).serialize();
		}
		// MACSigner needs a secret of at least 256 bits for HS256 and throws KeyLengthException, a
		// JOSEException, for a shorter one.
		JWSSigner signer = new MACSigner(getSharedSecret().getBytes());
		SignedJWT signedJWT = new SignedJWT(
				new JWSHeader(JWSAlgorithm.HS256),
				claimsSet);
		signedJWT.sign(signer);
		return signedJWT.serialize();
	}

	protected IdpAuthenticationClient createIdpAuthenticationClient() throws GeneralSecurityException, IOException {
		return getIdpClient().createAuthenticationClient(SslContextProvider.get().createSslContext());
	}

	protected IdpClient getIdpClient() {
		return idpClient;
	}

	protected String getIssuer() {
		return issuer;
	}

	protected Secret getSharedSecret() {
		return sharedSecret;
	}

	@Override
	public boolean isAvailable() {
		// Always reports available because no device is needed; a missing user name only shows up
		// in authenticate.
		return true;
	}

	public void setIdpClient(IdpClient idpClient) {
		this.idpClient = idpClient;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setSharedSecret(Secret sharedSecret) {
		this.sharedSecret = sharedSecret;
	}
}
