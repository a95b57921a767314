/*
 * Asks for a password through a web page. Entering an activity creates a conversation, stores the
 * activity's title and message as page parameters, and builds a redirect URI to the UI page that
 * carries the conversation handle as the state query parameter. It then publishes the
 * conversation. When the page acknowledges, a non-empty value is hidden as a Secret and completes
 * the conversation, while an empty value cancels it. Completion of the conversation in turn
 * finishes or fails the activity's promise.
 */
package de.obvara.tools.activity.web;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityView;
import de.obvara.tools.activity.RequestPassword;
import de.obvara.tools.concurrent.IPromise;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.string.StringTools;

import jakarta.ws.rs.core.UriBuilder;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An activity handler that requests a password via a web page.
 *
 */
@SuppressWarnings("squid:S1192")
public class RequestPasswordHandler extends WebActivityHandler {

	private static final String PARAM_STATE = "state";

	private static final Logger Log = LoggerFactory.getLogger(RequestPasswordHandler.class);

	/**
	 * A conversion error or any other exception here ends the conversation exceptionally, which
	 * the exceptionally callback set in basicActivityEnter passes on to fail the activity.
	 */
	protected void acknowledge(WebActivityView view, Object value) {
		try {
			String tmpValue = ConverterRegistry.get().convert(value, String.class);
			// an empty password cancels the request
			if (StringTools.isEmpty(tmpValue)) {
				view.getConversation().cancel(true);
			} else {
				Secret secret = Secret.hide(tmpValue.toCharArray());
				view.getConversation().complete(secret);
			}
		} catch (Exception e) {
			view.getConversation().completeExceptionally(e);
		}
	}

	protected Object activityFail(IPromise promise, Throwable value) {
		promise.fail(value);
		return null;
	}

	protected Object activityFinish(IPromise promise, Object value) {
		promise.finish(value);
		return null;
	}

	@Override
	protected <R> IActivityView basicActivityEnter(IActivity<R> activity) {
		// The callbacks are attached before any setup, so a failure inside the try block that is
		// reported through completeExceptionally still reaches the activity's promise.
		IConversation<R> conversation = createConversation(Args.create());
		conversation //
				.thenAccept(value -> {
					activityFinish((IPromise) activity, value);
				}).exceptionally(ex -> {
					activityFail((IPromise) activity, ex);
					return null;
				});
		WebActivityView<R> view = new WebActivityView<>(activity, conversation);
		try {
			// The activity must be a RequestPassword here and an IPromise in the callbacks; a
			// failed cast here lands in the catch block and fails the conversation.
			RequestPassword requester = (RequestPassword) activity;
			Map<String, Object> parameters = new HashMap<>();
			parameters.put("label", requester.getTitle().getString());
			parameters.put("description", requester.getMessage().getString());
			conversation.setAttribute("parameters", parameters);
			UriBuilder uriBuilder = RequestContext.get().getUriBuilderContext();
			uriBuilder.path(getUiPath());
			uriBuilder.path(getUiPage());
			// With the default path and page, the URI ends in html/pin.html?state= followed by the
			// conversation handle.
			uriBuilder.queryParam(PARAM_STATE, conversation.getHandle());
			String redirectUri = uriBuilder.toString();
			Log.info("{} redirect to {}", conversation.getHandle(), redirectUri);
			IReplyStage replyStage = new HttpRedirectStage(redirectUri, false, true);
			conversation.setReplyStage(replyStage);
			ConversationRegistry.publishForLifetime(conversation);
			replyStage.onAck(value -> acknowledge(view, value));
		} catch (Exception e) {
			conversation.completeExceptionally(e);
		}
		return view;
	}

	protected <R> IConversation<R> createConversation(IArgs args) {
		return new Conversation("request-" + this.toString());
	}

	/**
	 * Subclasses can override getUiPage and getUiPath to redirect to another page; each value is
	 * appended as a path segment.
	 */
	protected String getUiPage() {
		return "pin.html";
	}

	protected String getUiPath() {
		return "html";
	}
}
