/*
 * Exposes three POST endpoints under "upreg" that tie an authentication flow to a registry of
 * conversations. A caller first fetches the pending request for a conversation handle. The flow
 * then ends either with a posted success result, which completes the conversation and redirects
 * the browser, or with a posted failure, which completes it exceptionally. Both ending paths
 * unpublish the conversation after completing it.
 */
package de.obvara.security.device.upreg.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.device.upreg.Conversations;
import de.obvara.tools.conversation.ConversationExpired;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationRegistry;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.jaxrs.JaxrsTools;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Path("upreg")
public class SvcAuthentication {

	private static final String TEXT_ANY = "text/*";

	/**
	 * The success body arrives as text such as data={...}; everything after this prefix is parsed
	 * as JSON.
	 */
	private static final String AUTHENTICATE_RESPONSE_PREFIX = "data=";

	private static final String DEFAULT_AUTHENTICATION_COMPLETED_PATH = "upreg/authentication-completed.html";

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private IConversationRegistry conversationRegistry;
	
	@Autowired
	private ObjectMapper objectMapper;

	@POST
	@Path("authenticationCompleted")
	@Consumes({ TEXT_ANY })
	public Response authenticationCompleted(@Context HttpServletRequest request, String rawResponse) {
		logger.trace("SvcAuthentication.authenticationCompleted: {}", rawResponse);
		// Only the prefix is checked here, and malformed JSON after it is rejected by the catch
		// below.
		if (rawResponse == null || !rawResponse.startsWith(AUTHENTICATE_RESPONSE_PREFIX)) {
			throw new BadRequestException(String.format("Expected text/plain-encoded form with data field"));
		}
		AuthenticateResponse response;
		try {
			String json = rawResponse.substring(AUTHENTICATE_RESPONSE_PREFIX.length());
			response = objectMapper.readValue(json, AuthenticateResponse.class);
		} catch (JsonProcessingException exception) {
			throw new BadRequestException("Expected wellformed JSON with authenticate response", exception);
		}
		// readValue returns null for the JSON literal null, so that case is rejected too.
		if (response == null) {
			throw new BadRequestException("Missing authenticate response");
		}
		IConversation<AuthenticateResponse> conversation = conversationRegistry
				.getConversation(response.getProviderSessionId());
		// The redirect target is read before completion and unpublishing. Without one, the browser
		// goes to a default page built from the request context.
		URI redirectUri = ConversationServiceTools.getRedirectUriExpanded(conversation);
		if (redirectUri == null) {
			redirectUri = JaxrsTools.getUriBuilderContext(request).path(DEFAULT_AUTHENTICATION_COMPLETED_PATH).build();
		}
		// The finally block unpublishes the conversation even if complete throws, so it does not
		// linger in the registry.
		try {
			conversation.complete(response);
		} finally {
			conversationRegistry.unpublish(conversation);
		}
		// 303 See Other makes the browser follow with a GET, so a reload does not repost the
		// result.
		return Response.seeOther(redirectUri).build();
	}
	
	@POST
	@Path("authenticationFailed")
	public void authenticationFailed(ErrorInfo errorInfo) {
		logger.trace("SvcAuthentication.authenticationFailed: {}", errorInfo);
		if (errorInfo == null || errorInfo.getConversationHandle() == null) {
			throw new BadRequestException("Missing conversation parameter");
		}
		try {
			IConversation<?> conversation = conversationRegistry.getConversation(errorInfo.getConversationHandle());
			// A report without a message gets this default text. Otherwise the message is
			// prefixed, so "x" becomes "Authentication failed: x".
			String message = "Authentication failed for unknown reasons";
			if (errorInfo.getMessage() != null) {
				message = String.format("Authentication failed: %s", errorInfo.getMessage());
			}
			conversation.completeExceptionally(new AuthenticationFailed(message));
			conversationRegistry.unpublish(conversation);
		} catch (ConversationExpired exception) {
			logger.warn("Authentication failed in expired conversation: {}", errorInfo);
		}
	}

	@POST
	@Path("getAuthenticateRequest")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public AuthenticateRequest getAuthenticateRequest(AuthenticateParameters parameters) {
		logger.trace("SvcAuthentication.getAuthenticateRequest: {}", parameters);
		if (parameters == null || parameters.getConversationHandle() == null) {
			throw new BadRequestException("Missing conversation parameter");
		}
		IConversation<?> conversation = conversationRegistry.getConversation(parameters.getConversationHandle());
		// A null result means nothing is pending in this conversation, and it is turned into a
		// 404.
		AuthenticateRequest request = Conversations.getAuthenticateRequest(conversation);
		if (request == null) {
			throw new NotFoundException("No pending authentication in this conversation");
		}
		logger.trace("SvcAuthentication.getAuthenticateRequest: {}", request);
		return request;
	}

}
