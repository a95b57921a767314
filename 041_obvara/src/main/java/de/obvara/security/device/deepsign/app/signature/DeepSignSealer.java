/*
 * Seals the digest of each signature task through a remote REST service, using one seal identifier
 * for the whole batch. basicSignAuthorized first gets an access token from the device. It then
 * calls seal(), which has invokeSealHash post one request per task to the "seal" endpoint and
 * turns each reply into signature data. Last, it passes the results to tasksComplete. The token
 * field must be set before invokeSealHash runs. Each of the three steps reports its checked
 * exception as a failed conversation instead of throwing, and success completes at once with no
 * reply stage.
 */
package de.obvara.security.device.deepsign.app.signature;

import com.nimbusds.oauth2.sdk.token.AccessToken;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.deepsign.device.DeepSignDevice;
import de.obvara.security.device.deepsign.dto.Hash;
import de.obvara.security.device.deepsign.dto.SealHashRequest;
import de.obvara.security.device.deepsign.dto.SealHashResponse;
import de.obvara.security.device.deepsign.dto.SignatureData;
import de.obvara.security.signature.common.ExtendedSignatureData;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The DeepSign sealing implementation.
 * 
 */
public class DeepSignSealer extends DeepSignAbstractSigner {

	private final IMessageBundle Messages = MessageTools.getMessageBundle(getClass());

	/**
	 * Set anew by basicSignAuthorized on each run and read by invokeSealHash; it stays null until
	 * the first run.
	 */
	private AccessToken accessToken;

	private URI apiBaseUri;

	private String sealId;

	private Client client;

	private DeepSignDevice device;

	/**
	 * Create a DeepSignSealer.
	 *
	 * @param device
	 * 
	 * @param sealId
	 */
	public DeepSignSealer(DeepSignDevice device, String sealId) {
		super(device);
		this.device = device;
		client = device.getClient();
		apiBaseUri = device.getapiBaseUri();
		this.sealId = sealId;
	}

	/**
	 * The steps run in a fixed order: token, then seal, then tasksComplete. The first failure
	 * returns a failed conversation, and the later steps are skipped. The completed value is null
	 * because the signatures are handed over through tasksComplete.
	 */
	@Override
	protected IConversation<Void> basicSignAuthorized() {

		List<ISignatureData> signatures = null;
		try {
			accessToken = device.authorizeService();
		} catch (DeepSignSignerException e) {
			return Conversation
					.failed(new DeepSignSignerException(Messages.getString("DeepSignSigner.exceptionObtainAccessToken"), e));
		}

		try {
			signatures = seal();
		} catch (DeepSignSignerException e) {
			return Conversation.failed(e);
		}

		try {
			tasksComplete(signatures);
		} catch (SecurityApplicationException e) {
			return Conversation.failed(e);
		}

		return Conversation.completed(null);
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return null;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return null;
	}

	/**
	 * @return the result of the seal hash call
	 */
	private List<SealHashResponse> invokeSealHash() throws DeepSignSignerException {

		// The header is built once and reused for every task request in the loop.
		var accessTokenHeader = accessToken.toAuthorizationHeader();
		// getSignatureTasks throws when there are no tasks and gives each task a name before it is
		// returned.
		List<SignatureTask> signatureTasks = getSignatureTasks();
		List<SealHashResponse> responseList = new ArrayList<>();

		for (SignatureTask signatureTask : signatureTasks) {
			// Each request carries exactly one hash, labelled "document", holding the digest bytes
			// and algorithm name of the task's to-be-signed data.
			List<Hash> hashDigest = new ArrayList<>();
			hashDigest.add(new Hash("document", signatureTask.toBeSignedData.getDigest().getBytes(),
					signatureTask.toBeSignedData.getDigest().getAlgorithmName()));
			SealHashRequest request = new SealHashRequest(hashDigest, sealId);

			// This is standard URI resolution. A base path "/api/" yields "/api/seal", but "/api"
			// without a trailing slash yields "/seal".
			var sealEndpoint = apiBaseUri.resolve("seal");

			WebTarget api = client.target(sealEndpoint);

			// A non-2xx reply goes to parseResponseForErrorMessageAndThrowException, which always
			// throws. The catch below wraps that in a new exception, so the service's message ends
			// up on the cause.
			try (Response response = api.request().accept(MediaType.APPLICATION_JSON)
					.header(HttpHeaders.AUTHORIZATION, accessTokenHeader).post(Entity.json(request))) {

				if (response.getStatusInfo().getFamily() == Response.Status.Family.SUCCESSFUL) {
					// Replies are appended in task order, so list position matches task position.
					responseList.add(response.readEntity(SealHashResponse.class));
				} else {
					parseResponseForErrorMessageAndThrowException(response);
				}
			} catch (Exception e) {
				throw new DeepSignSignerException(e);
			}
		}
		// The loop stops at the first failing task, and the replies gathered so far are dropped.
		return responseList;
	}

	@Override
	public boolean isBasic() {
		return false;
	}

	/**
	 * Invoke the seal request for all tasks and collect the signatures.
	 * 
	 * @return the result of signature operation.
	 */
	private List<ISignatureData> seal() throws DeepSignSignerException {
		var responseList = invokeSealHash();

		List<ISignatureData> result = new ArrayList<>();

		for (SealHashResponse response : responseList) {

			SignatureData signatureData = response.signatureData();
			// Only the first entry of the returned signatures list is used.
			var encodedSignature = signatureData.signatures().get(0).signature();

			// CRLs and OCSP responses are decoded even when they won't be attached, so a malformed
			// entry fails the seal whatever the option says.
			var validationData = toExtendedValidationData(signatureData.crls(), signatureData.ocsps());

			ISignatureData resultItem;
			if (getSignatureOptions().getValidationDataOptions().isAddValidationData()) {
				resultItem = ExtendedSignatureData.create(encodedSignature, null, validationData);
			} else {
				resultItem = de.obvara.security.signature.common.SignatureData.create(encodedSignature);
			}
			result.add(resultItem);
		}
		return result;
	}
}
