/*
 * Requests remote signatures from the signing application. The signature activation data is
 * DER-encoded and posted as binary, and the reply is read as an array of byte arrays and returned
 * as a list.
 */
package de.obvara.security.device.pronext.client;

import de.obvara.security.device.pronext.client.dto.SignatureActivationData;
import de.obvara.tools.message.IMessageBundle;

import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsaClient extends CommonRemoteClient {

	private static final String PATH_SIGNING = "/signing";

	public static final String DEFAULT_SSA_URL = "https://eid.signing-service.example/ServerSigningApplication";

	private static final Logger Log = LoggerFactory.getLogger(SsaClient.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SsaClient() {
		super(DEFAULT_SSA_URL);
	}

	public SsaClient(String ssaUrl) {
		super(ssaUrl);
	}

	public List<byte[]> remoteSign(SignatureActivationData sad) throws IOException {
		WebTarget target = baseTarget().path(PATH_SIGNING);
		Invocation.Builder builder = target.request();
		Log.debug("Signing remotely via {}", target.getUri());
		try {
			// DER gives a single canonical encoding of the ASN.1 structure. getEncoded throws
			// IOException, which passes through unwrapped because it is not a runtime exception.
			Response response = builder.post(Entity.entity(sad.toASN1Primitive().getEncoded(ASN1Encoding.DER),
					MediaType.APPLICATION_OCTET_STREAM));
			if (!response.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
				throw new IOException(Msg.getString("SsaClient.error.sign", //$NON-NLS-1$
						response.getStatus(), response.getStatusInfo().getReasonPhrase()));
			}
			// List.of rejects a null array or null entries with NullPointerException, and the
			// catch reports that as a connection error.
			byte[][] entity = response.readEntity(byte[][].class);
			return List.of(entity);
		} catch (RuntimeException e) {
			throw new IOException(Msg.getString("SsaClient.error.connection"), e); //$NON-NLS-1$
		}
	}

}
