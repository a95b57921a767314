/*
 * Exposes JSON POST endpoints under /v1/authentication for driving an authentication conversation
 * that is waiting for input. Every endpoint takes the state string from its request as a handle,
 * looks the conversation up in the injected registry and reads its authentication state from it.
 * The two parameter endpoints return display text, and the smartcard one also returns the
 * challenge. setPin and setResponse hand a value to the context's verify, while cancel cancels the
 * conversation. Those three then resume the conversation and return the redirect URI it yields as
 * a string.
 */
package de.obvara.security.auth.service.impl;

import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.conversation.service.component.api.ResponseResume;
import de.obvara.security.auth.module.smartcard.SmartcardAuthenticationState;
import de.obvara.security.auth.module.smartcard.SmartcardCredential;
import de.obvara.security.auth.service.api.RequestCancel;
import de.obvara.security.auth.service.api.RequestGetPinParameters;
import de.obvara.security.auth.service.api.RequestGetSmartcardParameters;
import de.obvara.security.auth.service.api.RequestSetPin;
import de.obvara.security.auth.service.api.RequestSetResponse;
import de.obvara.security.auth.service.api.ResponseGetPinParameters;
import de.obvara.security.auth.service.api.ResponseGetSmartcardParameters;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationRegistry;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.exception.InvalidRequestException;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.loadbalance.LoadBalanced;
import de.obvara.tools.presentation.PresentationAdapter;
import de.obvara.tools.string.StringTools;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.net.URI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/v1/authentication")
@Component
@ServiceImplementor
public class SvcAuthentication {

	/**
	 * Injected by Spring, and also settable by hand through setConversationRegistry.
	 */
	@Autowired
	private IConversationRegistry conversationRegistry;

	@LoadBalanced
	@Stateful(role = Stateful.Role.Consumer)
	@POST
	@Path("/credential/cancel")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public ResponseResume cancel(RequestCancel request) throws Exception {
		// The state field of the request is the registry key for the conversation, the same handle
		// every endpoint here uses.
		String conversationHandle = request.getState();
		@SuppressWarnings("rawtypes")
		IConversation conversation = getConversationRegistry().getConversation(
				conversationHandle);
		// The conversation is cancelled first, so that the resume below runs against a
		// conversation that has already ended.
		conversation.cancel(false);
		// Resuming produces the URI the client should go to next, which is returned as plain text
		// inside ResponseResume.
		URI redirectUri = ConversationServiceTools.resume(conversation, null);
		return new ResponseResume(redirectUri.toString());
	}

	public IConversationRegistry getConversationRegistry() {
		return conversationRegistry;
	}

	@LoadBalanced
	@Stateful(role = Stateful.Role.Consumer)
	@POST
	@Path("/getPinParameters")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public ResponseGetPinParameters getPinParameters(
			RequestGetPinParameters request) throws Exception {
		String conversationHandle = request.getState();
		@SuppressWarnings("rawtypes")
		IConversation conversation = getConversationRegistry().getConversation(
				conversationHandle);

		CommonAuthenticationState authState = CommonAuthenticationState
				.getAuthState(conversation);
		// A conversation without authentication state has nothing to describe, so the call is
		// rejected as an invalid request.
		if (authState == null) {
			throw new InvalidRequestException("unknown credential");
		}

		ResponseGetPinParameters response = new ResponseGetPinParameters();
		// Label and description come from two adapters built over the same state, each given its
		// own literal text.
		response.setLabel(PresentationAdapter.create(authState,
				"Credentials required").getLabel());
		response.setDescription(PresentationAdapter.create(authState,
				"Please enter your credentials").getDescription());
		return response;
	}

	@LoadBalanced
	@Stateful(role = Stateful.Role.Consumer)
	@POST
	@Path("/getSmartcardParameters")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public ResponseGetSmartcardParameters getSmartcardParameters(
			RequestGetSmartcardParameters request) throws Exception {
		String conversationHandle = request.getState();
		@SuppressWarnings("rawtypes")
		IConversation conversation = getConversationRegistry().getConversation(
				conversationHandle);

		CommonAuthenticationState authState = CommonAuthenticationState
				.getAuthState(conversation);
		// This is the same guard as for pin parameters, applied before the smartcard-specific
		// cast.
		if (authState == null) {
			throw new InvalidRequestException("unknown credential");
		}

		ResponseGetSmartcardParameters response = new ResponseGetSmartcardParameters();
		response.setLabel(PresentationAdapter.create(authState,
				"Credentials required").getLabel());
		response.setDescription(PresentationAdapter.create(authState,
				"Please enter your credentials").getDescription());
		// The cast requires a smartcard authentication state. Any other state type throws
		// ClassCastException, which propagates to the caller because nothing here catches it.
		response.setChallenge(((SmartcardAuthenticationState) authState)
				.getChallengeEncoded());
		return response;
	}

	public void setConversationRegistry(
			IConversationRegistry conversationRegistry) {
		this.conversationRegistry = conversationRegistry;
	}

	@LoadBalanced
	@Stateful(role = Stateful.Role.Consumer)
	@POST
	@Path("/credential/setPin")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public ResponseResume setPin(RequestSetPin request) throws Exception {
		String conversationHandle = request.getState();
		@SuppressWarnings("rawtypes")
		IConversation conversation = getConversationRegistry().getConversation(
				conversationHandle);
		CommonAuthenticationState state = CommonAuthenticationState
				.getAuthState(conversation);
		// The pin is passed to the context as the raw request string, without conversion. The
		// conversation is resumed only after verify returns.
		state.getAuthenticationContext().verify(state, request.getValue());
		URI redirectUri = ConversationServiceTools.resume(conversation, null);
		return new ResponseResume(redirectUri.toString());
	}

	@LoadBalanced
	@Stateful(role = Stateful.Role.Consumer)
	@POST
	@Path("/credential/setResponse")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public ResponseResume setResponse(RequestSetResponse request)
			throws Exception {
		String conversationHandle = request.getState();
		@SuppressWarnings("rawtypes")
		IConversation conversation = getConversationRegistry().getConversation(
				conversationHandle);
		CommonAuthenticationState state = CommonAuthenticationState
				.getAuthState(conversation);

		ICredential credential = null;
		// When the response is empty or missing, the credential stays null and verify receives
		// null. The certificate is decoded only when a response is present.
		if (!StringTools.isEmpty(request.getResponse())) {
			byte[] response = Base64.decode(request.getResponse());
			byte[] certificate = Base64.decode(request.getCertificate());
			// The decoded response and certificate bytes are combined with the credential spec of
			// the module that owns this conversation's context.
			credential = SmartcardCredential.create(state
					.getAuthenticationContext().getAuthenticationModule()
					.getCredentialSpec(), response, certificate);
		}
		// As in setPin, the conversation is resumed only after verify returns without throwing.
		state.getAuthenticationContext().verify(state, credential);
		URI redirectUri = ConversationServiceTools.resume(conversation, null);
		return new ResponseResume(redirectUri.toString());
	}

}
