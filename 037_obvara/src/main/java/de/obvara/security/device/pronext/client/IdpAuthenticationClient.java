/*
 * Performs the IdP login request as a GET and returns the response body as raw bytes. The caller
 * is identified either by the client certificate carried in the TLS handshake or by a bearer
 * token. Instances come from IdpClient.createAuthenticationClient, which supplies the TLS context
 * that the mTLS variant depends on.
 */
package de.obvara.security.device.pronext.client;

import de.obvara.tools.message.IMessageBundle;

import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdpAuthenticationClient extends CommonRemoteClient {

	private static final String PATH_AUTHENTICATE_TLS = "/auth/tls";

	private static final String PATH_AUTHENTICATE_TOKEN = "/auth/jwt";

	private static final Logger Log = LoggerFactory.getLogger(IdpAuthenticationClient.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public IdpAuthenticationClient(String idpUrl) {
		super(idpUrl);
	}

	/**
	 * No credentials are sent in HTTP; the server can only identify the caller from the client
	 * certificate in the SSL context set on this instance.
	 */
	public byte[] authenticateMtls() throws IOException {
		WebTarget target = baseTarget().path(PATH_AUTHENTICATE_TLS);
		Invocation.Builder builder = target.request();
		Log.debug("Authenticating with {} using mTLS", target.getUri());
		try {
			Response response = builder.get();
			// The IOException for a non-2xx status is checked, so it passes the RuntimeException
			// catch unchanged; only client-side failures such as connection errors or unreadable
			// bodies get the connection message.
			if (!response.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				throw new IOException(Msg.getString("IdpAuthenticationClient.error.authentication", //$NON-NLS-1$
						response.getStatus(), response.getStatusInfo().getReasonPhrase()));
			}
			return response.readEntity(byte[].class);
		} catch (RuntimeException e) {
			throw new IOException(Msg.getString("IdpAuthenticationClient.error.connection"), e); //$NON-NLS-1$
		}
	}

	public byte[] authenticateToken(String authToken) throws IOException {
		WebTarget target = baseTarget().path(PATH_AUTHENTICATE_TOKEN);
		// The token is sent exactly as given, with no encoding, and the octet-stream Accept header
		// asks for the answer in binary form.
		Invocation.Builder builder = target
				.request()
				.header(HttpHeaders.AUTHORIZATION, "Bearer " + authToken)
				.accept(MediaType.APPLICATION_OCTET_STREAM_TYPE);
		Log.debug("Authenticating with {} using token", target.getUri());
		try {
			Response response = builder.get();
			if (!response.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				throw new IOException(Msg.getString("IdpAuthenticationClient.error.authentication", //$NON-NLS-1$
						response.getStatus(), response.getStatusInfo().getReasonPhrase()));
			}
			return response.readEntity(byte[].class);
		} catch (RuntimeException e) {
			throw new IOException(Msg.getString("IdpAuthenticationClient.error.connection"), e); //$NON-NLS-1$
		}
	}

}
