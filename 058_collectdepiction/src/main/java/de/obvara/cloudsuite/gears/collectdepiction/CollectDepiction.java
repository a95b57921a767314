/*
 * Starts a handwriting capture by opening a bridge meeting driven by a pen-tablet bridglet and
 * replying to the caller with an HTTP redirect to the bridge UI. basicInvoke creates the
 * conversation first, then a meeting whose handler closes over that conversation, builds the
 * redirect URL with the meeting id as its state parameter, attaches a redirect reply stage and
 * finally publishes the conversation. When the meeting ends, its outcome hooks complete, cancel or
 * fail that same conversation; a successful result is reshaped into sample arguments.
 */
package de.obvara.cloudsuite.gears.collectdepiction;

import de.obvara.cloudsuite.gears.action.ActionInvocation;
import de.obvara.cloudsuite.gears.action.ServerAction;
import de.obvara.cloudsuite.meeting.bridglet.BridgletHandler;
import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.cloudsuite.meeting.core.IMeetingFactory;
import de.obvara.cloudsuite.meeting.core.IMeetingHandler;
import de.obvara.cloudsuite.meeting.core.IParticipant;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgsBuilder;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.loadbalance.LoadBalanceContext;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.url.URLEncodingTools;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;

public class CollectDepiction extends ServerAction {

	private static final String PARAM_DESCRIPTION = "description";

	private static final String PARAM_LABEL = "label";

	private static final String PARAM_STATE = "state";

	/**
	 * Path segment appended after whichever base URL createUriBuilder picks.
	 */
	private static final String PATH_COLLECT_DEPICTION = "collect/depiction";

	/**
	 * Read from the invocation args and reused unchanged as the query parameter name of the
	 * redirect URL.
	 */
	public static final String ARG_REDIRECT_URI = "redirectUri";

	/**
	 * When set to a non-empty value, this URL replaces the configured UI URL as the redirect base.
	 */
	private static final String ARG_DEBUG_BRIDGE_URL_CLIENT = "debug.bridge.urlClient";

	/**
	 * Query parameter carrying the current request's base URI, added only when the UI base is
	 * absolute.
	 */
	private static final String PARAM_URL_SERVER = "urlServer";

	/**
	 * The factory for creating the meeting on the bridge.
	 */
	@Autowired
	private IMeetingFactory meetingFactory;

	/**
	 * The bridge base url to establish the UI.
	 */
	private URI urlUi = URI.create("bridge");

	public CollectDepiction() {
	}

	/**
	 * The meeting must exist before the URI is built because its id becomes the state parameter,
	 * and the reply stage is attached before the conversation is published.
	 */
	protected IConversation<?> basicInvoke(ActionInvocation invocation) throws Exception {
		IConversation conversation = createConversation();
		IMeeting meeting = createMeeting(conversation);
		String redirectUri = ArgTools.getString(invocation.getArgs(), ARG_REDIRECT_URI, null);
		UriBuilder uriBuilder = createUriBuilder(meeting, redirectUri);
		IReplyStage replyStage = createReplyStage(conversation, uriBuilder);
		conversation.setReplyStage(replyStage);
		getConversationRegistry().publish(conversation);
		return conversation;
	}

	protected IConversation createConversation() {
		return new Conversation("CollectSignature");
	}

	protected IMeeting createMeeting(IConversation conversation) {
		// Copies the "bridge" and "bridglet" sub-args from this action's configuration, using
		// empty args when either is absent, and supplies a default bridglet factory only if that
		// key is not already present.
		IArgs argsHandler = new ArgsBuilder()
				.put("bridge", ArgTools.getArgs(getArgs(), "bridge", Args.create()))
				.put("bridglet", ArgTools.getArgs(getArgs(), "bridglet", Args.create()))
				.putIfAbsent("bridglet.factory", "de.obvara.cloudsuite.bridge.control.workflow.PenTabletBridglet")
				.build();
		// The anonymous handler captures this call's conversation, so each meeting reports its
		// outcome to its own conversation.
		IMeetingHandler meetingHandler = new BridgletHandler(argsHandler) {

			@Override
			protected Object basicCall(IMeeting meeting, IParticipant participant, String name, IArgs args) throws Exception {
				// Only calls named "foo" are routed to doFoo; every other name goes to the default
				// bridglet handling.
				if ("foo".equals(name)) {
					return CollectDepiction.this.doFoo(conversation, args);
				}
				return super.basicCall(meeting, participant, name, args);
			}

			protected void hookOutcomeCancel(IMeeting meeting) throws Exception {
				CollectDepiction.this.doCancel(conversation);
			}

			protected void hookOutcomeFail(IMeeting meeting) throws Exception {
				CollectDepiction.this.doFail(conversation, getOutcomeException());
			}

			protected void hookOutcomeOk(IMeeting meeting) throws Exception {
				CollectDepiction.this.doOk(conversation, getResult());
			}
		};
		IArgs argsMeeting = ArgTools.getArgs(getArgs(), "meeting", Args.create());
		return getMeetingFactory().createMeeting(meetingHandler, argsMeeting);
	}

	protected IReplyStage createReplyStage(IConversation conversation, UriBuilder uriBuilder) {
		IReplyStage replyStage = new HttpRedirectStage(uriBuilder.toString(), false, true);
		// an acknowledge on the redirect stage is treated as a failed bridge start
		replyStage.onAck(ignore-> {
			Exception reentry = new IllegalStateException("Bridge not correctly started");
			doFail(conversation, reentry);
		});
		return replyStage;
	}

	protected UriBuilder createUriBuilder(IMeeting meeting, String redirectUri) {
		UriBuilder result;
		String debugUrlClient = ArgTools.getString(getArgs(), ARG_DEBUG_BRIDGE_URL_CLIENT, null);
		if (StringTools.isEmpty(debugUrlClient)) {
			URI uriUi = getUrlUi();
			if (uriUi.isAbsolute()) {
				result = UriBuilder.fromUri(uriUi);
				LoadBalanceContext.get().processUri(result);
				UriBuilder uriBuilderServer = RequestContext.get().getUriBuilderContext();
				result.queryParam(PARAM_URL_SERVER, uriBuilderServer.build().toString());
			} else {
				// A relative UI URL is appended as a path to the current request's base, so no
				// urlServer parameter is needed.
				result = RequestContext.get().getUriBuilderContext();
				result.path(uriUi.toString());
			}
		} else {
			result = UriBuilder.fromUri(debugUrlClient);
			LoadBalanceContext.get().processUri(result);
			UriBuilder uriBuilderServer = RequestContext.get().getUriBuilderContext();
			result.queryParam(PARAM_URL_SERVER, uriBuilderServer.build().toString());
		}
		result.path(PATH_COLLECT_DEPICTION);
		// The meeting id in the state parameter ties the UI page to the meeting created above.
		result.queryParam(PARAM_STATE, meeting.getId());
		String label = "Collect handwriting";
		// Label and description both default to "Collect handwriting" unless overridden by the
		// "bridglet.label" or "bridglet.description" configuration keys.
		result.queryParam(PARAM_LABEL, ArgTools.getString(getArgs(), "bridglet.label", label));
		String description = "Collect handwriting";
		result.queryParam(PARAM_DESCRIPTION, ArgTools.getString(getArgs(), "bridglet.description", description));
		// The caller's redirect target is passed on only when it is non-empty, encoded as UTF-8
		// first.
		if (!StringTools.isEmpty(redirectUri)) {
			result.queryParam(ARG_REDIRECT_URI, URLEncodingTools.encodeCharset(redirectUri, StandardCharsets.UTF_8));
		}
		return result;
	}

	protected void doCancel(IConversation conversation) {
		conversation.cancel(false);
	}

	protected void doFail(IConversation conversation, Exception outcomeException) {
		conversation.completeExceptionally(outcomeException);
	}

	protected Object doFoo(IConversation conversation, IArgs args) {
		return null;
	}

	protected void doOk(IConversation conversation, IArgs result) {
		// Wraps the meeting result's "timeSeriesBdb" value as pen-tablet signature samples, which
		// becomes the conversation's completion value.
		IArgs depictionArgs = new ArgsBuilder()
				.put("type", "samples")
				.put("format", "penTabletSignature")
				.put("samples", result.get("timeSeriesBdb")).build();
		conversation.complete(depictionArgs);
	}

	public IMeetingFactory getMeetingFactory() {
		return meetingFactory;
	}

	public URI getUrlUi() {
		return urlUi;
	}

	public void setMeetingFactory(IMeetingFactory meetingFactory) {
		this.meetingFactory = meetingFactory;
	}

	/**
	 * Whether this URI is absolute decides which branch createUriBuilder takes.
	 */
	public void setUrlUi(URI urlUi) {
		this.urlUi = urlUi;
	}

}
