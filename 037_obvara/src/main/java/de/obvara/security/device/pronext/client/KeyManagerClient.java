/*
 * Queries the key manager service for the caller's signing certificates, limited to the remote
 * signature application by a query parameter. The IdP token is passed as a bearer credential, and
 * the JSON array in the reply becomes a list of key descriptions.
 */
package de.obvara.security.device.pronext.client;

import de.obvara.security.device.pronext.client.dto.RemoteSignatureKeyJson;
import de.obvara.tools.message.IMessageBundle;

import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.Base64;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyManagerClient extends CommonRemoteClient {

	private static final String APPLICATION_REMOTE_SIGNATURE = "RemoteSignature";

	private static final String PARAM_APPLICATION = "application";

	private static final String PATH_CERTIFICATES = "/resources/certificates";

	public static final String DEFAULT_KEY_MANAGER_URL = "https://eid.signing-service.example/KeyManager";

	private static final Logger Log = LoggerFactory.getLogger(KeyManagerClient.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public KeyManagerClient() {
		super(DEFAULT_KEY_MANAGER_URL);
	}

	public KeyManagerClient(String keyManagerUrl) {
		super(keyManagerUrl);
	}

	/**
	 * The raw token bytes are Base64-encoded for the header; for example, bytes 0x01 0x02 0x03
	 * become "AQID", which gives "Bearer AQID". The target ends with
	 * /resources/certificates?application=RemoteSignature.
	 */
	public List<RemoteSignatureKeyJson> listKeys(byte[] token) throws IOException {
		WebTarget target = baseTarget().path(PATH_CERTIFICATES).queryParam(PARAM_APPLICATION,
				APPLICATION_REMOTE_SIGNATURE);
		Invocation.Builder builder = target.request()
				.header(HttpHeaders.AUTHORIZATION, "Bearer " + Base64.getEncoder().encodeToString(token))
				.header(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON);
		Log.debug("Listing user keys via {}", target.getUri());
		try {
			Response response = builder.get();
			if (!response.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				throw new IOException(Msg.getString("KeyManagerClient.error.list", //$NON-NLS-1$
						response.getStatus(), response.getStatusInfo().getReasonPhrase()));
			}
			// List.of makes the result unmodifiable and throws NullPointerException if the array
			// or any element is null; the catch then reports that runtime exception as a
			// connection error.
			RemoteSignatureKeyJson[] entity = response.readEntity(RemoteSignatureKeyJson[].class);
			return List.of(entity);
		} catch (RuntimeException e) {
			throw new IOException(Msg.getString("KeyManagerClient.error.connection"), e); //$NON-NLS-1$
		}
	}

}
