package de.obvara.security.device.deepsign.app.signature;

import com.nimbusds.oauth2.sdk.token.AccessToken;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.deepsign.device.DeepSignDevice;
import de.obvara.security.device.deepsign.dto.DidIdentityIdRequest;
import de.obvara.security.device.deepsign.dto.DidIdentityIdResponse;
import de.obvara.security.device.deepsign.dto.Hash;
import de.obvara.security.device.deepsign.dto.SignHashRequest;
import de.obvara.security.device.deepsign.dto.SignHashResponse;
import de.obvara.security.device.deepsign.dto.SignatureData;
import de.obvara.security.signature.common.ExtendedSignatureData;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.ProcessingStage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.zones.Zone;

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
import java.util.function.Consumer;

/**
 * The DeepSign signer implementation.
 * 
 */
public class DeepSignSigner extends DeepSignAbstractSigner {

	private final IMessageBundle Messages = MessageTools.getMessageBundle(getClass());

	private AccessToken accessToken;

	private URI apiBaseUri;

	private URI registerEndpoint;

	private Client client;

	private DeepSignDevice device;

	private String username;

	private String signatureMode;

	private String jurisdiction;

	private String authorityService;

	private String didIdentityId;

	private Conversation<?> conversation;

	/**
	 * The signing session {@literal hash_key}s corresponding to the signature request order.
	 */
	private List<String> hashKeyList;

	/**
	 * Create a DeepSignSigner.
	 *
	 * @param device
	 * @param username
	 * @param signatureMode
	 * @param jurisdiction
	 * @param authorityService
	 * @param didIdentityId
	 */
	public DeepSignSigner(DeepSignDevice device, String username, String signatureMode, String jurisdiction, String authorityService, String didIdentityId) {
		super(device);
		this.device = device;
		client = device.getClient();
		apiBaseUri = device.getapiBaseUri();
		registerEndpoint  = device.getRegisterEndpoint();
		this.username = username;
		this.signatureMode = signatureMode;
		this.jurisdiction = jurisdiction;
		this.authorityService = authorityService;
		this.didIdentityId = didIdentityId;
	}

	@Override
	protected IConversation<?> basicSignAuthorized() {
		// A fresh conversation per run; the helpers below and the ack callback all read it through
		// getConversation.
		setConversation(new Conversation<>("deepSignSigner"));
		
		try {
			// Must come before the identity lookup and the sign requests, which both send this
			// token.
			accessToken = device.authorizeService();
		} catch (DeepSignSignerException e) {
			getConversation().completeExceptionally(
					new DeepSignSignerException(Messages.getString("DeepSignSigner.exceptionObtainAccessToken"), e));
			return getConversation();
		}
		
		// if the user didIdentityId is not provided, try retrieving it using the username
		if (didIdentityId == null || didIdentityId.isEmpty()) {
			try {
				didIdentityId = retrieveDidIdentityId(username, device);
			} catch (DeepSignSignerException e) {
				return getConversationAndCompleteExceptionally(e);
			}
		}
		
		
		try {
			// hashKeyList is in task order; status polling and tasksComplete rely on that order.
			hashKeyList = new ArrayList<>(invokeSignAndGetHashKeyList());
		} catch (DeepSignSignerException e) {
			return getConversationAndCompleteExceptionally(e);
		}
		
		// we should continue to ask for signatures until we get the response
		// that a signature was rejected or all signatures are finished
		try {
			updateState(retrievePendingSignatureResponses());
		} catch (SecurityApplicationException e) {
			return getConversationAndCompleteExceptionally(e);
		}
		
		return getConversation();
	}
	
	/**
	 * Parses response list and extracts signatures from it.
	 *
	 * @param signatureResponses the response list to extract signatures
	 * @return a list of extracted signatures
	 */
	private List<ISignatureData> extractSignatures(List<SignHashResponse> signatureResponses) throws DeepSignSignerException {
		List<ISignatureData> result = new ArrayList<>();

		for (SignHashResponse signHashResponse : signatureResponses) {

			SignatureData signatureData = signHashResponse.signatureData();
			var encodedSignature = signatureData.signatures().get(0).signature();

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
	
	protected Conversation<?> getConversation() {
		return conversation;
	}
	
	/**
	 * Completes the sign process with exception provided as an argument.
	 *
	 * @param e the exception, which invoked the call
	 * @return the completed pending sign session
	 */
	protected Conversation<?> getConversationAndCompleteExceptionally(Throwable e) {
		getConversation().completeExceptionally(e);
		return conversation;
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
	 * Invoke the sign request for the tasks, which will return their hash keys
	 * 
	 * @return a collection of all hash keys given for the signature tasks.
	 */
	@SuppressWarnings("resource")
	private List<String> invokeSignAndGetHashKeyList() throws DeepSignSignerException {
		List<String> hashKeyList = new ArrayList<>();
		String accessTokenHeader = accessToken.toAuthorizationHeader();
		
		List<SignatureTask> signatureTasks = getSignatureTasks();

		for (SignatureTask signatureTask : signatureTasks) {
			List<Hash> hashDigest = new ArrayList<>();
			hashDigest.add(new Hash("document", signatureTask.toBeSignedData.getDigest().getBytes(), signatureTask.toBeSignedData.getDigest().getAlgorithmName()));
			// The task name chosen by createTaskNames is sent along with the request.
			SignHashRequest request = new SignHashRequest(hashDigest, null, signatureMode, jurisdiction, authorityService, null, null, didIdentityId, signatureTask.name);
			URI signEndpoint = apiBaseUri.resolve("sign");
			WebTarget api = client.target(signEndpoint);
			
			try (Response response = api.request().accept(MediaType.APPLICATION_JSON)
					.header(HttpHeaders.AUTHORIZATION, accessTokenHeader).post(Entity.json(request))) {
			
					if (response.getStatusInfo().getFamily() == Response.Status.Family.SUCCESSFUL) {
						SignHashResponse.Accepted signHashResponse = response.readEntity(SignHashResponse.Accepted.class);
						hashKeyList.add(signHashResponse.hashKey());
					} else {
						parseResponseForErrorMessageAndThrowException(response);
					}
			} catch (Exception e) {
				throw new DeepSignSignerException(e);
			}
		}
		return hashKeyList;
	}

	@Override
	public boolean isBasic() {
		return false;
	}

	private List<SignHashResponse> retrievePendingSignatureResponses() throws DeepSignSignerException {
		String accessTokenHeader = accessToken.toAuthorizationHeader();
		List<SignHashResponse> signatureResponseList = new ArrayList<>();

		// One status GET per hash key, queried again in full on every poll.
		for (String hashKey : hashKeyList) {
			Response hashKeyResponse = null;
			SignHashResponse signHashResponse = null;

			// Status paths are resolved against the base URI as "<hashKey>/status".
			var hashKeyApi = client.target(apiBaseUri.resolve(hashKey + "/status"));
			// This response is not closed after it is read.
			hashKeyResponse = hashKeyApi.request().accept(MediaType.APPLICATION_JSON)
					.header(HttpHeaders.AUTHORIZATION, accessTokenHeader).get();

			if (hashKeyResponse.getStatusInfo().getFamily() == Response.Status.Family.SUCCESSFUL) {
				signHashResponse = hashKeyResponse.readEntity(SignHashResponse.class);
			} else {
				parseResponseForErrorMessageAndThrowException(hashKeyResponse);
			}

			// Same order as hashKeyList, so extracted signatures line up with the tasks.
			signatureResponseList.add(signHashResponse);
		}
		return signatureResponseList;
	}
	
	protected void setConversation(Conversation<?> conversation) {
		this.conversation = conversation;
	}
	
	
	/**
	 *  Retrieve the didIdentityId of a user by posting the username
	 *  to the register endpoint.
	 * 
	 * @param personRef a username, e.g. an email address
	 * @param device a DeepSignDevice
	 * 
	 * @return the didIdentityId of the user
	 * @throws DeepSignSignerException if the request fails or the user has no didIdentityId
	 */
	private String retrieveDidIdentityId(String personRef, DeepSignDevice device) throws DeepSignSignerException {
		
		var accessTokenHeader = accessToken.toAuthorizationHeader();
		DidIdentityIdRequest request = new DidIdentityIdRequest(personRef);

		DidIdentityIdResponse didIdentityIdResponse;

		WebTarget api = device.getClient().target(registerEndpoint);

		try (Response response = api.request().accept(MediaType.APPLICATION_JSON)
				.header(HttpHeaders.AUTHORIZATION, accessTokenHeader).post(Entity.json(request))) {
			
			// The body is read whatever the HTTP status; a body without an identity leads to the
			// not-registered error below.
			didIdentityIdResponse = response.readEntity(DidIdentityIdResponse.class);
		} catch ( Exception e) {
			throw new DeepSignSignerException(e);
		}
		
		if (didIdentityIdResponse.personIdentityUid() != null) {
			return didIdentityIdResponse.personIdentityUid();
		} else
			throw new DeepSignSignerException(Messages.getString("DeepSignSigner.userDidIdentityIdNotRegistered", username));
	}

	/**
	 * Updates the state of the sign session from the signature request responses. 
	 * If a signature is rejected the sign session completes exceptionally with {@link DeepSignSignerException}.
	 * If all signatures are signed then the sign session is completed with the signatures.
	 * Otherwise a processing stage is set that checks the responses again on acknowledgement.
	 *   
	 * @param signatureResponses
	 * @throws SecurityApplicationException
	 */
	private void updateState(List<SignHashResponse> signatureResponses) throws SecurityApplicationException {

		// A rejection wins over anything still pending: one rejected entry fails the whole batch.
		boolean isAnyRejected = signatureResponses.stream()
				.anyMatch(response -> "rejected".equals(response.signStatus()));
		
		// Any status other than "signed", including null, counts as still pending.
		boolean isAnyNotSigned = signatureResponses.stream()
				.anyMatch(response -> !("signed".equals(response.signStatus())));

		if (isAnyRejected) {
			getConversation().completeExceptionally(
					new DeepSignSignerException(Messages.getString("DeepSignSigner.signatureRejected")));
			return;
		}
		
		if(isAnyNotSigned) {
			//get updated list of responses
			updateStateToProcessing();
			return;
		}

		// Tasks are completed before the conversation, so a failure here leaves it open for the
		// caller's exception handling.
		tasksComplete(extractSignatures(signatureResponses));
		getConversation().complete(null);
	}
	
	/**
	 * Set a reply stage for the global sign session. Create a new request on ack to check if
	 * signatures have been signed.
	 */
	private void updateStateToProcessing() {
		IReplyStage replyStage = new ProcessingStage(getProcessingMessageExpanded());
		// Wrapped in the current Zone so the later ack runs in the context active now.
		Consumer<?> ack = Zone.getCurrent().wrap(response -> {
			try {
				// Each ack polls once more; a pending result installs a new processing stage, so
				// polling goes on only as acks keep coming.
				updateState(retrievePendingSignatureResponses());
			} catch (SecurityApplicationException e) {
				getConversation().completeExceptionally(
						e);
			}
		});
		replyStage.onAck(ack);
		getConversation().setReplyStage(replyStage);
	}
	
}
