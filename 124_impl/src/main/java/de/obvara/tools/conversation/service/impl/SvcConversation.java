/*
 * Serves REST endpoints that let a client drive a registered conversation: acknowledge a reply,
 * cancel, capture a redirect, resume from a callback, fetch stored parameters and show a close
 * page. Every conversation-bound endpoint first resolves the conversation through the registry, by
 * handle or, for GET resume, by Base64-encoded attributes, and fails with ConversationExpired when
 * none is found. Acknowledge reports through finishRequest, which turns the current reply stage
 * into a snapshot DTO and, once a final stage is reached, marks it replied and schedules
 * unpublication for when the request closes. Both resume endpoints delegate to
 * ConversationServiceTools.resume to pick the redirect target.
 */
package de.obvara.tools.conversation.service.impl;

import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.conversation.service.client.api.DtoConversationSnapshot;
import de.obvara.conversation.service.client.api.DtoReplyStage;
import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.conversation.service.client.api.RequestAcknowledge;
import de.obvara.conversation.service.client.api.RequestCancel;
import de.obvara.conversation.service.client.api.ResponseAcknowledge;
import de.obvara.conversation.service.client.api.ResponseCancel;
import de.obvara.conversation.service.component.api.Outcome;
import de.obvara.conversation.service.component.api.RequestGetParameters;
import de.obvara.conversation.service.component.api.RequestResume;
import de.obvara.conversation.service.component.api.ResponseGetParameters;
import de.obvara.conversation.service.component.api.ResponseResume;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.conversation.ConversationExpired;
import de.obvara.tools.conversation.Conversational;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationRegistry;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.exception.InvalidRequestException;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.loadbalance.LoadBalanced;
import de.obvara.tools.string.StringTools;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.glassfish.jersey.server.CloseableService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.thymeleaf.spring6.SpringTemplateEngine;
import org.thymeleaf.templateresolver.UrlTemplateResolver;

/**
 * This is a default implementation for a conversational usecase.
 *
 */
@Path("/v1/flow/conversation")
@ServiceImplementor
public class SvcConversation {

	private static final Logger Log = LoggerFactory.getLogger(SvcConversation.class);

	/**
	 * the api path reference for a resume call
	 */
	public static final String PATH_CONVERSATION_RESUME = "api/v1/flow/conversation/resume/";

	/**
	 * the api path reference for a close call
	 */
	public static final String PATH_CONVERSATION_CLOSE = "api/v1/flow/conversation/close/";

	/**
	 * Conversation attribute set on the first reply of a final stage; finishRequest treats a
	 * non-null previous value as proof that the final result was already delivered.
	 */
	private static final Attribute RESULT_REPLIED = new Attribute("resultReplied");

	/**
	 * Injected per request by Jersey; finishRequest registers the deferred unpublication with it
	 * so the work runs only when the request is closed.
	 */
	@Context
	private CloseableService closableService;

	/**
	 * the conversation registry used to look up and unpublish conversations.
	 */
	@Autowired
	private IConversationRegistry conversationRegistry;

	/**
	 * Used only by handleClose; the constructor configures it once with the package messages and a
	 * URL-based template resolver.
	 */
	private SpringTemplateEngine templateEngine = new SpringTemplateEngine();

	/**
	 * Points the message source at the package bundle so templates can resolve messages, and uses
	 * a URL resolver because handleClose passes a class-path resource URL as the template name.
	 */
	public SvcConversation() {
		ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
		messageSource.setBasename(PACKAGE.Messages.getName());
		templateEngine.setMessageSource(messageSource);
		templateEngine.setTemplateResolver(new UrlTemplateResolver());
	}

	@Conversational
	@LoadBalanced
	@Stateful(role = Stateful.Role.Consumer)
	@POST
	@Path("/acknowledge")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Operation
	public ResponseAcknowledge acknowledge(RequestAcknowledge request) {
		// A missing JSON body fails with IllegalArgumentException before any lookup; an unknown
		// handle fails with ConversationExpired.
		requireNonNull(request, "Empty request body");
		IConversation<?> conversation = lookupConversationByHandle(request.getConversationHandle());
		// Acknowledging may move the conversation to a new reply stage, so finishRequest must run
		// afterwards to snapshot that new stage.
		conversation.acknowledge(request.getInReplyTo(), request.getValue());
		ResponseAcknowledge response = new ResponseAcknowledge();
		finishRequest(response, conversation);
		return response;
	}

	@Conversational
	@LoadBalanced
	@Stateful(role = Stateful.Role.Consumer)
	@POST
	@Path("/cancel")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Operation
	public ResponseCancel cancel(RequestCancel request) {
		requireNonNull(request, "Empty request body");
		IConversation<?> conversation = lookupConversationByHandle(request.getConversationHandle());
		// Returns an empty response without a snapshot, so none of the final-stage bookkeeping in
		// finishRequest happens on cancel.
		conversation.cancel(false);
		return new ResponseCancel();
	}

	/**
	 * Legacy capture entry: the handle is the second argument, the conversation must currently be
	 * at an HttpRedirectStage, and the callback becomes the redirect uri used by a later resume.
	 */
	@Conversational(conversationArgIndex = 1)
	@LoadBalanced
	@Stateful(role = Stateful.Role.Consumer)
	@GET
	@Path("/capture")
	@Operation(hidden = true, operationId = "conversationCapture")
	public Response capture(@QueryParam("callback") String callback,
			@QueryParam(ConversationServiceTools.PARAM_CONVERSATION) String conversationHandle) {
		requireNonEmpty(conversationHandle, "Query parameter '" + ConversationServiceTools.PARAM_CONVERSATION
				+ "' is missing or empty");
		IConversation<?> conversation = lookupConversationByHandle(conversationHandle);
		IReplyStage replyStage = conversation.getReplyStage();
		if (!(replyStage instanceof HttpRedirectStage)) {
			throw new InvalidRequestException("HttpRedirectStage required for 'capture'");
		}
		HttpRedirectStage stage = (HttpRedirectStage) replyStage;
		String target = stage.getUrl();
		IntegrationOptions integrationOptions = new IntegrationOptions();
		integrationOptions.setRedirectUri(callback);
		// Making the conversation its own root lets a later resume add the cs_conversation and
		// cs_stage parameters to the callback uri, since that expansion needs a root conversation.
		ConversationServiceTools.setRootConversation(conversation);
		ConversationServiceTools.setIntegrationOptions(conversation, integrationOptions);
		// Answers 302 to the stage's raw url rather than to getHttpRedirectTargetUri, so no
		// conversation parameters are appended here.
		return Response.status(Response.Status.FOUND).location(URI.create(target)).build();
	}

	@GET
	@Path("/close")
	@Produces(MediaType.TEXT_HTML)
	@Operation(hidden = true, operationId = "conversationClose")
	public Response close() {
		// Page that resume redirects to when it can derive no other target.
		return handleClose(null);
	}

	/**
	 * Copies the current reply stage into a DTO and snapshot on response. For a final stage the
	 * first call succeeds and defers unpublishing until the request closes, so the snapshot is
	 * still built from a published conversation; any later call on the same conversation throws
	 * ConversationExpired, so a final result is delivered once.
	 */
	protected void finishRequest(ConversationalResponse response, IConversation<?> conversation) {
		IReplyStage replyStage = conversation.getReplyStage();
		if (replyStage.isFinal()) {
			// The return of setAttribute is used as the previous value: null means this is the
			// first final reply.
			Object resultReplied = conversation.setAttribute(RESULT_REPLIED, true);
			if (resultReplied != null) {
				// the final result was already replied, treat the conversation as expired
				throw new ConversationExpired("unknown conversation '" + conversation.getHandle() + "'");
			}
			// defer the unpublication until the request is closed
			getClosableService().add(() -> conversationRegistry.unpublish(conversation));
		}
		DtoReplyStage publishedStage = ConversationServiceTools.createDtoReplyStage(conversation, replyStage);
		DtoConversationSnapshot publishedSnapshot = ConversationServiceTools.createDtoConversationSnapshot(conversation,
				publishedStage);
		response.setSnapshot(publishedSnapshot);
		Log.info("reply stage {}", replyStage);
	}

	/**
	 * Overridable so a subclass can supply the request-close service and registry used by
	 * finishRequest and the lookups.
	 */
	protected CloseableService getClosableService() {
		return closableService;
	}

	protected IConversationRegistry getConversationRegistry() {
		return conversationRegistry;
	}

	@Conversational
	@LoadBalanced
	@Stateful(role = Stateful.Role.Consumer)
	@POST
	@Path("/getParameters")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Operation(hidden = true, operationId = "conversationParameters")
	public ResponseGetParameters getParameters(RequestGetParameters request) {
		requireNonNull(request, "Empty request body");
		IConversation<?> conversation = lookupConversationByHandle(request.getConversationHandle());
		// Returns the map stored on the conversation through
		// ConversationServiceTools.setParameters.
		return new ResponseGetParameters(ConversationServiceTools.getParameters(conversation));
	}

	protected Response handleClose(IConversation<?> conversation) {
		Log.debug("handle close");
		// Resolves close.html relative to this class's package on the class path and renders it
		// with an empty Thymeleaf context.
		URL templateUrl = getClass().getResource("close.html");
		org.thymeleaf.context.Context context = new org.thymeleaf.context.Context();
		String responseHtml = templateEngine.process(templateUrl.toExternalForm(), context);
		return Response.ok(responseHtml, MediaType.TEXT_HTML_TYPE).build();
	}

	protected IConversation<?> lookupConversationByAttributes(String attributes) {
		// Uses the standard Base64 alphabet and UTF-8; input that is not valid Base64 makes decode
		// throw IllegalArgumentException before the registry is asked.
		String keyAttributes = new String(Base64.getDecoder().decode(attributes), StandardCharsets.UTF_8);
		IConversation<?> result = getConversationRegistry().lookupByAttributes(keyAttributes);
		if (result == null) {
			throw new ConversationExpired("no conversation found for '" + attributes + "'");
		}
		return result;
	}

	protected IConversation<?> lookupConversationByHandle(String conversationHandle) {
		// Central handle lookup; a null from the registry becomes ConversationExpired, so callers
		// never receive null.
		IConversation<?> result = getConversationRegistry().getConversation(conversationHandle);
		if (result == null) {
			throw new ConversationExpired("unknown or expired conversation");
		}
		return result;
	}

	/**
	 * Resume the conversation identified in the uri.
	 *
	 * @return A response with the redirect from the conversation status
	 */
	@Conversational(conversationArgIndex = 0)
	@LoadBalanced
	@Stateful(role = Stateful.Role.Consumer)
	@GET
	@Path("/resume")
	@Operation(hidden = true, operationId = "conversationResume")
	public Response resumeGet(@QueryParam("state") String conversationHandle,
			@QueryParam("attributes") String attributes, @QueryParam("outcome") String outcome) {
		IConversation<?> conversation;
		// The state handle takes precedence; attributes are consulted only when state is empty,
		// and with both empty the request fails with IllegalArgumentException.
		if (!StringTools.isEmpty(conversationHandle)) {
			conversation = lookupConversationByHandle(conversationHandle);
		} else if (!StringTools.isEmpty(attributes)) {
			conversation = lookupConversationByAttributes(attributes);
		} else {
			throw new IllegalArgumentException("'state' or 'attributes' required to resume conversation");
		}
		Outcome result = Outcome.create(outcome);
		Log.debug("handle resume conversation {}, outcome {}", conversation.getHandle(), result);
		// Resume acknowledges the conversation with this outcome unless it is null, then picks the
		// next redirect stage, the expanded callback uri or the close page.
		URI target = ConversationServiceTools.resume(conversation, result);
		// Sends the browser on with a 302 to the chosen target.
		return Response.status(Response.Status.FOUND).location(target).build();
	}

	@Conversational
	@LoadBalanced
	@Stateful(role = Stateful.Role.Consumer)
	@POST
	@Path("/resume")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Operation(hidden = true, operationId = "conversationResume")
	public ResponseResume resumePost(RequestResume request) {
		requireNonNull(request, "Empty request body");
		String conversationHandle = request.getConversationHandle();
		IConversation<?> conversation = lookupConversationByHandle(conversationHandle);
		Object resultValue = request.getValue();
		// A cancel request cancels first and drops the value, so resume does not acknowledge it
		// and only computes the redirect.
		if (request.isCancel()) {
			conversation.cancel(false);
			resultValue = null;
		}
		URI location = ConversationServiceTools.resume(conversation, resultValue);
		// Returns the location as text in the JSON body instead of an HTTP redirect.
		return new ResponseResume(location.toString());
	}

	/**
	 * Replaces the injected registry; getConversationRegistry returns whatever was set last.
	 */
	public void setConversationRegistry(IConversationRegistry conversationRegistry) {
		this.conversationRegistry = conversationRegistry;
	}

	/**
	 * Missing bodies and empty parameters raise IllegalArgumentException, unlike the
	 * InvalidRequestException capture throws for a wrong stage.
	 */
	private void requireNonNull(Object obj, String message) {
		if (obj == null) {
			throw new IllegalArgumentException(message);
		}
	}

	private void requireNonEmpty(String value, String message) {
		if (StringTools.isEmpty(value)) {
			throw new IllegalArgumentException(message);
		}
	}

}
