/*
 * Talks to the identity provider: it refreshes an existing token, exchanges a token augmentation
 * request for new token bytes, and derives the IdpAuthenticationClient used for the first login.
 * All calls share the lazily built Client from CommonRemoteClient. A failed status or client-side
 * error surfaces as an IOException with a localized message.
 */
package de.obvara.security.device.pronext.client;

import de.obvara.security.device.pronext.client.dto.TokenAugmentationRequest;
import de.obvara.tools.message.IMessageBundle;

import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdpClient extends CommonRemoteClient {

	private static final String PATH_AUGMENT = "/id-token/sad";

	private static final String PATH_REFRESH = "/id-token/refresh";

	public static final String DEFAULT_IDP_URL = "https://login.signing-service.example/auth/realms/RemoteSignature";

	private static final Logger Log = LoggerFactory.getLogger(IdpClient.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public IdpClient() {
		super(DEFAULT_IDP_URL);
	}

	public IdpClient(String idpUrl) {
		super(idpUrl);
	}

	/**
	 * The request object is serialized to JSON by the Jackson provider registered in createClient,
	 * and the answer is read back as opaque bytes.
	 */
	public byte[] augmentToken(TokenAugmentationRequest request) throws IOException {
		WebTarget target = baseTarget().path(PATH_AUGMENT);
		Invocation.Builder builder = target.request();
		Log.debug("Augmenting token via {}", target.getUri());
		try {
			Response response = builder.post(Entity.entity(request, MediaType.APPLICATION_JSON));
			if (!response.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				throw new IOException(Msg.getString("IdpClient.error.augment", //$NON-NLS-1$
						response.getStatus(), response.getStatusInfo().getReasonPhrase()));
			}
			return response.readEntity(byte[].class);
		} catch (RuntimeException e) {
			throw new IOException(Msg.getString("IdpClient.error.connection"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Copies the base URI and hostname verifier but not this client's SSL context; the caller's
	 * context is used instead, so the new client presents its own client certificate. The result
	 * has no Client yet and builds one on first use.
	 */
	public IdpAuthenticationClient createAuthenticationClient(SSLContext clientTlsContext) {
		IdpAuthenticationClient authenticationClient = new IdpAuthenticationClient(getBaseUri());
		authenticationClient.setHostnameVerifier(getHostnameVerifier());
		authenticationClient.setSslContext(clientTlsContext);
		return authenticationClient;
	}

	/**
	 * The token bytes are posted unchanged as the body, unlike KeyManagerClient, which
	 * Base64-encodes them into a header.
	 */
	public byte[] refreshToken(byte[] token) throws IOException {
		WebTarget target = baseTarget().path(PATH_REFRESH);
		Invocation.Builder builder = target.request();
		Log.debug("Refreshing token via {}", target.getUri());
		try {
			Response response = builder.post(Entity.entity(token, MediaType.APPLICATION_OCTET_STREAM));
			if (!response.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				throw new IOException(Msg.getString("IdpClient.error.refresh", //$NON-NLS-1$
						response.getStatus(), response.getStatusInfo().getReasonPhrase()));
			}
			return response.readEntity(byte[].class);
		} catch (RuntimeException e) {
			throw new IOException(Msg.getString("IdpClient.error.connection"), e); //$NON-NLS-1$
		}
	}

}
