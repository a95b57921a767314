package de.obvara.tools.conversation.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.tools.activity.ActivityEnvironment;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.activity.IActivityView;
import de.obvara.tools.activity.RequestPassword;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.RequestInputStage;
import de.obvara.tools.crypto.Secret;

import org.junit.jupiter.api.Test;

/**
 * The interactive driver answers a PIN request with the PIN the user enters.
 */
class InteractiveConversationDriverTest {

	@Test
	void enteredPinReachesTheConversation() throws Exception {
		// the user enters 1234 in the password dialog
		ActivityEnvironment.get().registerActivityHandler(RequestPassword.class, new IActivityHandler() {
			// Finishes the request at once with the PIN, so no dialog is shown.
			@Override
			public <R> IActivityView activityEnter(IActivity<R> activity) {
				((RequestPassword<?>) activity).finish(Secret.hide("1234".toCharArray()));
				return null;
			}
		});
		try {
			Conversation<Object> signing = new Conversation<>("signing");
			RequestInputStage input = new RequestInputStage();
			input.setType("pin");
			// The value of the acknowledgement completes the conversation, and that value is what
			// the driver returns.
			input.onAck(pin -> signing.complete(pin));
			signing.setReplyStage(input);
			assertEquals("1234", new InteractiveConversationDriver().get(signing));
		} finally {
			// Removes the handler so later tests do not get the fixed PIN.
			ActivityEnvironment.get().registerActivityHandler(RequestPassword.class, null);
		}
	}
}
