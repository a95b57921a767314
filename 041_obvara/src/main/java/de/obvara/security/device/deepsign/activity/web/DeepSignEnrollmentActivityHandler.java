/*
 * Drives the DeepSign enrollment through browser redirects tied to one conversation.
 * basicActivityEnter creates the conversation, links its outcome to the activity's promise and
 * opens the username page. When that page is acknowledged, acknowledgeDisplayQrCode shows the
 * username page again for an empty value, or requests the QR code and redirects to the QR page or
 * to the error page. Acknowledging the QR page completes the conversation normally, while
 * acknowledging the error page completes it with the caught exception. The pages read their texts
 * from the conversation attribute named parameters.
 */
package de.obvara.security.device.deepsign.activity.web;

import de.obvara.security.device.deepsign.activity.DeepSignEnrollmentActivity;
import de.obvara.security.device.deepsign.app.signature.DeepSignSignerException;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityView;
import de.obvara.tools.activity.web.WebActivityHandler;
import de.obvara.tools.activity.web.WebActivityView;
import de.obvara.tools.concurrent.IPromise;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.string.StringTools;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeepSignEnrollmentActivityHandler extends WebActivityHandler {

	private static final Logger Log = LoggerFactory.getLogger(DeepSignEnrollmentActivityHandler.class);

	private static final String PARAM_STATE = "state";

	protected void acknowledgeComplete(WebActivityView<?> view) {
		view.getConversation().complete(null);
	}

	protected void acknowledgeCompleteExceptionally(WebActivityView<?> view, Throwable e) {
		view.getConversation().completeExceptionally(e);
	}

	/**
	 * Acknowledge after displaying the QR-code step.
	 *
	 * @param view
	 *            Current standard webpage view.
	 * @param value
	 *            Value of the current step - in this case the username.
	 */
	protected void acknowledgeDisplayQrCode(WebActivityView<?> view, Object value) {
		try {
			IConversation<?> conversation = view.getConversation();
			// The acknowledged value is converted to a string; a missing or empty username returns
			// the user to the username page without calling the service.
			String personRef = ConverterRegistry.get().convert(value, String.class);

			if (StringTools.isEmpty(personRef)) {
				startEnterUsername(view);
			} else {
				DeepSignEnrollmentActivity<?> requester = (DeepSignEnrollmentActivity<?>) view.getActivity();

				Map<String, String> parameters = new HashMap<>();
				String redirectUri = null;
				IReplyStage replyStage = null;

				// The map is filled differently on success and on error, but the finally block
				// stores it and the reply stage on both paths, so the browser is redirected either
				// way.
				try {
					parameters.put("label", requester.getRegisterLabel());
					parameters.put("description", requester.getDisplayQrCodeDescription());
					parameters.put("image", requester.retrieveQrCodeImageUrl(personRef));

					redirectUri = getRedirectUri(conversation, getUiPageDisplayQrCode());

					replyStage = new HttpRedirectStage(redirectUri, false, true);
					replyStage.onAck(nothing -> acknowledgeComplete(view));
				} catch (DeepSignSignerException e) {
					parameters.put("label", requester.getErrorLabel());
					parameters.put("description", requester.getErrorDescription() + " " + e.getMessage());
					redirectUri = getRedirectUri(conversation, getUiPageDisplayError());

					replyStage = new HttpRedirectStage(redirectUri, false, true);
					replyStage.onAck(nothing -> acknowledgeCompleteExceptionally(view, e));
				} finally {
					conversation.setAttribute("parameters", parameters);
					Log.info("{} redirect to {}", conversation.getHandle(), redirectUri);
					conversation.setReplyStage(replyStage);
				}
			}
		} catch (Exception e) {
			view.getConversation().completeExceptionally(e);
		}
	}

	protected Object activityFail(IPromise promise, Throwable t) {
		promise.fail(t);
		return null;
	}

	protected Object activityFinish(IPromise promise, Object result) {
		promise.finish(result);
		return null;
	}

	@Override
	protected <R> IActivityView basicActivityEnter(IActivity<R> activity) {
		IConversation<R> conversation = createConversation();

		// A normal completion finishes the activity's promise with the result, and an exceptional
		// one fails it; the activity must implement IPromise for these casts.
		conversation.thenAccept(result -> activityFinish((IPromise) activity, result)).exceptionally(ex -> {
			activityFail((IPromise) activity, ex);
			return null;
		});
		WebActivityView<R> view = new WebActivityView<R>(activity, conversation);
		// If building the first page fails, the conversation is completed exceptionally, so the
		// failure reaches the promise instead of leaving this method.
		try {
			startEnterUsername(view);
		} catch (Exception e) {
			conversation.completeExceptionally(e);
		}
		return view;
	}

	protected String getUiPageDisplayError() {
		return "deepSignDisplayError.html";
	}

	private String getRedirectUri(IConversation<?> conversation, String uiPage) {
		// For the username page this yields a URI ending in html/deepSignEnterUsername.html?state=
		// followed by the conversation handle, which the page uses to reach its conversation.
		return RequestContext.get().getUriBuilderContext().path(getUiPath()).path(uiPage)
				.queryParam(PARAM_STATE, conversation.getHandle()).toString();
	}

	protected <R> IConversation<R> createConversation() {
		// The conversation name is derived from this handler's toString.
		return new Conversation<>("request-" + this.toString());
	}

	protected String getUiPageDisplayQrCode() {
		return "deepSignDisplayQrCode.html";
	}

	protected String getUiPageEnterUsername() {
		return "deepSignEnterUsername.html";
	}

	private void startEnterUsername(WebActivityView<?> view) {
		DeepSignEnrollmentActivity<?> requester = (DeepSignEnrollmentActivity<?>) view.getActivity();
		IConversation<?> conversation = view.getConversation();
		Map<String, String> parameters = new HashMap<>();
		parameters.put("label", requester.getRegisterLabel());
		parameters.put("description", requester.getEnterUsernameDescription());
		conversation.setAttribute("parameters", parameters);
		String redirectUri = getRedirectUri(conversation, getUiPageEnterUsername());

		Log.info("{} redirect to {}", conversation.getHandle(), redirectUri);
		IReplyStage replyStage = new HttpRedirectStage(redirectUri, false, true);
		conversation.setReplyStage(replyStage);
		// The conversation is published before the acknowledge callback is attached; the value
		// acknowledged on this page is the username passed on to acknowledgeDisplayQrCode.
		ConversationRegistry.publishForLifetime(conversation);
		replyStage.onAck(username -> acknowledgeDisplayQrCode(view, username));
	}

	protected String getUiPath() {
		return "html";
	}

}
