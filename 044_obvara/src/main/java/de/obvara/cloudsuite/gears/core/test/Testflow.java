/*
 * Runs an interactive test flow as a server action: after an access check it creates a root
 * conversation and replies with a browser redirect to a test page that carries the conversation
 * handle as its state. Acknowledgements sent back from that page arrive in handleAcknowledge. A
 * map acknowledgement stores a message, resource and operation in this instance's fields and waits
 * for a final outcome. An ok outcome can run a second access check and completes with a
 * TestflowResult, which is added to the flow as an artifact. A fail outcome completes the
 * conversation exceptionally, and a cancel outcome cancels it.
 */
package de.obvara.cloudsuite.gears.core.test;

import de.obvara.aaa.authorization.api.AuthorizationException;
import de.obvara.aaa.authorization.api.AuthorizationStrategy;
import de.obvara.aaa.resource.IResource;
import de.obvara.aaa.resource.SimpleObjectResource;
import de.obvara.aaa.resource.SimpleOperation;
import de.obvara.cloudsuite.gears.action.ActionInvocation;
import de.obvara.cloudsuite.gears.action.ServerAction;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;
import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.conversation.service.component.api.Outcome;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.conversation.impl.ProcessingStage;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.exception.EncodedException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.jaxrs.JaxrsTools;
import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.string.StringTools;

import jakarta.ws.rs.core.UriBuilder;

import java.util.Map;

public class Testflow extends ServerAction {

	/**
	 * Derived from this class and checked with a null operation at the start of every invocation.
	 */
	public static final IResource AUTH_RESOURCE = SimpleObjectResource
			.createFromClass(Testflow.class);

	private static final String CONVERSATION_NAME = "test";

	private static final String PARAM_STATE = "state";

	private static final String ARG_WINDOW_TARGET = "target";

	private static final String ARG_REDIRECT_URI = "redirectUri";

	private static final String ARG_OOB = "oob";

	private static final String ARG_WINDOW_SPECS = "specs";

	/**
	 * Used as the redirect window specs when the invocation has no specs argument.
	 */
	private static final String DEFAULT_WINDOW_SPECS = "top=0,left=0,menubar=no,toolbar=no,location=no,resizeable=on";

	/**
	 * Starts empty and is overwritten by a map acknowledgement; a map without a message key sets
	 * it to null, and the ok and fail outcomes then carry that null.
	 */
	private String message = "";

	/**
	 * Stays null unless a map acknowledgement reports one; while it is null or empty, an ok
	 * outcome skips the second access check.
	 */
	private String resource = null;

	private String operation = null;

	@Override
	protected IConversation<?> basicInvoke(ActionInvocation invocation)
			throws Exception {
		AuthorizationStrategy.get().checkAccess(AUTH_RESOURCE, null);

		String specs = ArgTools.getString(invocation.getArgs(),
				ARG_WINDOW_SPECS, DEFAULT_WINDOW_SPECS);
		String target = ArgTools.getString(invocation.getArgs(),
				ARG_WINDOW_TARGET, null);
		String redirectUri = ArgTools.getString(invocation.getArgs(),
				ARG_REDIRECT_URI, null);
		boolean oob = ArgTools.getBoolStrict(invocation.getArgs(), ARG_OOB,
				false);

		// The single conversation created here is returned, registered and captured by both
		// acknowledgement callbacks and by the completion handler.
		IConversation<Object> conversation = new Conversation<>(
				CONVERSATION_NAME);

		IntegrationOptions integrationOptions = new IntegrationOptions();
		integrationOptions.setRedirectUri(redirectUri);
		ConversationServiceTools.setIntegrationOptions(conversation,
				integrationOptions);
		ConversationServiceTools.setOobActive(conversation, oob);
		ConversationServiceTools.setRootConversation(conversation);

		UriBuilder uriBuilder = null;
		// A non-empty debug.urlClient option sends the client to that external URL and passes the
		// server's context URI as urlServer; otherwise the target lives under the request
		// context's ng path.
		String debugUrlClient = (String) invocation.getFlow().getOption(
				"debug.urlClient");
		if (StringTools.isEmpty(debugUrlClient)) {
			uriBuilder = RequestContext.get().getUriBuilderContext();
			uriBuilder.path("ng");
		} else {
			uriBuilder = UriBuilder.fromUri(debugUrlClient);
			UriBuilder uriBuilderServer = JaxrsTools.getUriBuilderContext();
			uriBuilder.queryParam("urlServer",
					uriBuilderServer.toString());
		}
		// Path and state are added after either branch, so with the option empty the target is
		// <context>/ng/test?state=<handle>.
		uriBuilder.path("test");
		// The conversation handle travels as the state parameter so that the page's replies can be
		// matched to this conversation.
		uriBuilder.queryParam(PARAM_STATE, conversation.getHandle());

		HttpRedirectStage httpRedirectStage = new HttpRedirectStage(
				uriBuilder.build().toString(), oob, false);
		httpRedirectStage.setSpecs(specs);
		httpRedirectStage.setName(target);
		// Every acknowledgement from the redirected page is routed to handleAcknowledge together
		// with this conversation.
		httpRedirectStage
				.onAck(ack -> handleAcknowledge(conversation, ack));

		conversation.setReplyStage(httpRedirectStage);
		// On normal completion the result is wrapped as a DtoArtifact named after the conversation
		// and added to the invoking flow; the function's own return value is null.
		conversation.thenApply(result -> {
			invocation.getFlow().addArtifact(
					new DtoArtifact(CONVERSATION_NAME, result));
			return null;
		});

		// The conversation is registered twice, statically for its lifetime and with this action's
		// registry, before it is handed back.
		ConversationRegistry.publishForLifetime(conversation);
		getConversationRegistry().publish(conversation);
		return conversation;
	}

	public String getMessage() {
		return message;
	}

	public String getOperation() {
		return operation;
	}

	public String getResource() {
		return resource;
	}

	/**
	 * Dispatches one acknowledgement: a value that is not an outcome keeps the conversation
	 * waiting, and an outcome ends it as completed, failed or cancelled. An outcome that is none
	 * of ok, fail or cancel leaves the conversation unchanged.
	 */
	protected void handleAcknowledge(IConversation conversation,
			Object value) {
		Outcome outcome = null;
		// Outcome.create rejects values that are not outcomes with IllegalArgumentException;
		// catching it leaves outcome null so the value is treated as data.
		try {
			outcome = Outcome.create(value);
		} catch (IllegalArgumentException e) {
			// not an outcome
		}
		if (outcome == null) {
			// Only a Map updates the fields, and each entry is cast to String; any other
			// non-outcome value just advances to the waiting stage.
			if (value instanceof Map) {
				setMessage((String) ((Map<?, ?>) value).get("message"));
				setResource((String) ((Map<?, ?>) value).get("resource"));
				setOperation((String) ((Map<?, ?>) value).get("operation"));
			}
			// The processing stage registers this same handler again, so later acknowledgements,
			// including the final outcome, reach this method.
			ProcessingStage processingStage = new ProcessingStage(
					"warte auf beendigung");
			processingStage.onAck(ack -> handleAcknowledge(conversation, ack));
			conversation.setReplyStage(processingStage);
		} else if (outcome.isOk()) {
			if (!StringTools.isEmpty(getResource())) {
				try {
					// The resource and operation reported by the page are parsed and checked
					// against the current authorization strategy; a denial fails the conversation
					// and no result is produced.
					AuthorizationStrategy.get().checkAccess(
							SimpleObjectResource.parse(getResource()),
							SimpleOperation.parse(getOperation()));
				} catch (AuthorizationException e) {
					conversation.completeExceptionally(e);
					return;
				}
			}
			TestflowResult result = new TestflowResult();
			result.setMessage(getMessage());
			conversation.complete(result);
		} else if (outcome.isFail()) {
			// A fail outcome reports the code "unknown" with the stored message.
			conversation.completeExceptionally(new EncodedException("unknown",
					getMessage()));
		} else if (outcome.isCancel()) {
			conversation.cancel(false);
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

}
