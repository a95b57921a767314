/*
 * Extends the common driver with user interaction. Redirect stages open a browser through a
 * RequestHttpInteraction activity, and input-request stages of type "pin" ask the user for a
 * secret through a RequestPassword activity. Each handler starts its activity with enter, waits
 * for it where needed, and then acknowledges the stage. A cancellation by the user cancels the
 * conversation and skips the acknowledgement, while other failures complete it exceptionally.
 * Optional preferences decide whether the system browser is used.
 */
package de.obvara.tools.conversation.driver;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.RequestHttpInteraction;
import de.obvara.tools.activity.RequestPassword;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.conversation.impl.RequestInputStage;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.preferences.IPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InteractiveConversationDriver extends CommonConversationDriver {

	public static final String PREF_USESYSTEMBROWSER = "useSystemBrowser";

	private final static Logger Log = LoggerFactory.getLogger(InteractiveConversationDriver.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IPreferences preferences;

	public IPreferences getPreferences() {
		return preferences;
	}

	protected void handleRequestPin(IConversation<?> conversation, RequestInputStage stage) {
		RequestPassword<IActivity<?>> activity = new RequestPassword<>(null);
		String message = stage.getMessage();
		// A null message or title from the stage falls back to the default PIN text in the bundle.
		if (message == null) {
			activity.setMessage(Msg.getMessage("InteractiveConversationDriver.RequestInputStage.pin.defaultMessage")); //$NON-NLS-1$
		} else {
			activity.setMessage(MessageTools.createMessage("", message)); //$NON-NLS-1$
		}
		String title = stage.getTitle();
		if (title == null) {
			activity.setTitle(Msg.getMessage("InteractiveConversationDriver.RequestInputStage.pin.defaultTitle")); //$NON-NLS-1$
		} else {
			activity.setTitle(MessageTools.createMessage("", title)); //$NON-NLS-1$
		}

		Log.info("{} request PIN '{}'", conversation, activity.getMessage().getString());
		activity.enter();
		String pin = null;
		try {
			// The partner takes the PIN as plain text, as the input stages of the PIN module do.
			Secret secret = activity.get();
			// If the activity returns no secret, pin stays null and the stage is acknowledged with
			// null.
			if (secret != null) {
				pin = secret.getString();
			}
		} catch (Exception e) {
			if (ExceptionTools.isCancellation(e)) {
				localCancel(conversation);
				return;
			} else {
				// After a failure that is not a cancellation, the code still falls through and
				// acknowledges the stage with a null PIN.
				localError(conversation, e);
			}
		}
		stage.acknowledge(pin);
	}

	@Override
	protected void handleRedirect(IConversation<?> conversation, HttpRedirectStage stage) {
		RequestHttpInteraction<IActivity<?>> activity = new RequestHttpInteraction<>(null, stage.getUrl(),
				"http://embedded.vendor.example/callback(?:.*?)");
		activity.setOutOfBand(stage.isOutOfBand());
		// Without preferences, the activity keeps its own browser setting.
		if (getPreferences() != null) {
			activity.setUseSystemBrowser(preferences.getBoolean(PREF_USESYSTEMBROWSER));
		}
		// Out-of-band redirects are not waited for, so their cancellation or failure can reach the
		// conversation only through this callback.
		if (stage.isOutOfBand()) {
			activity.addTaskCallback(new TaskCallbackAdapter<String>() {

				@Override
				protected void onFailedCancellation(TaskFailed event) {
					localCancel(conversation);
				}

				@Override
				protected void onFailedException(TaskFailed event) {
					localError(conversation, event);
				}

			});
			// will be canceled by the callback
		}
		Log.info("{} open browser", conversation);
		activity.enter();
		// In-band redirects block until the browser interaction finishes; out-of-band ones are
		// acknowledged as soon as the browser opens.
		if (!stage.isOutOfBand()) {
			// out of band failures are handled by the callback
			try {
				activity.get();
			} catch (Exception e) {
				if (ExceptionTools.isCancellation(e)) {
					localCancel(conversation);
					return;
				} else {
					localError(conversation, e);
				}
			}
		}
		stage.acknowledge(null);
	}

	@Override
	protected void handleRequestInput(IConversation<?> conversation, RequestInputStage stage) {
		// Only the type "pin" is handled; any other type, including null, completes the
		// conversation with UnsupportedOperationException and leaves the stage unacknowledged.
		if ("pin".equals(stage.getType())) { //$NON-NLS-1$
			handleRequestPin(conversation, stage);
		} else {
			String message = "request input type " + stage.getType() + " not supported"; //$NON-NLS-1$ //$NON-NLS-2$
			UnsupportedOperationException e = new UnsupportedOperationException(message);
			localError(conversation, e);
		}
	}

	public void setPreferences(IPreferences preferences) {
		this.preferences = preferences;
	}

}
