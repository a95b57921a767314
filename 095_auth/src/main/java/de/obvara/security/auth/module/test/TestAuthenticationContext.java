/*
 * Runs a test authentication that pauses until someone outside the conversation supplies a value.
 * basicAuthenticate creates a conversation and its state. It publishes the conversation in the
 * module's static ActiveConversation slot and counter until it completes, then leaves it waiting
 * on a processing stage when the module's credential spec names the "external" channel. A string
 * fed back later becomes a TestCredential through convertToCredential, and an empty string counts
 * as a cancel.
 */
package de.obvara.security.auth.module.test;

import de.obvara.aaa.authenticate.api.AuthenticationCanceled;
import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationContext;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationModule;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.ProcessingStage;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import javax.security.auth.Subject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestAuthenticationContext extends CommonAuthenticationContext {

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@SuppressWarnings("unused")
	private static final Logger Log = LoggerFactory
			.getLogger(TestAuthenticationContext.class);

	public TestAuthenticationContext(final CommonAuthenticationModule module,
			final Subject subject) {
		super(module, subject);
	}

	/**
	 * The conversation is registered before any setup that can fail, so a conversation failed
	 * below still goes through the completion callback.
	 */
	protected IConversation<CommonAuthenticationState> basicAuthenticate(
			IArgs args) {
		// we create and return a conversation
		IConversation<CommonAuthenticationState> conversation = createConversation(args);
		// register the active authentication conversation
		TestAuthenticationModule.ActiveConversation.set(conversation);
		TestAuthenticationModule.ActiveConversationCount.incrementAndGet();
		// The callback undoes the registration, so the slot and the counter track only
		// conversations that are still open.
		conversation.whenComplete((result, ex) -> {
			TestAuthenticationModule.ActiveConversation.set(null);
			TestAuthenticationModule.ActiveConversationCount.decrementAndGet();
		});

		try {
			// create an initialized state
			createState(conversation, args);

			// The cast relies on TestAuthenticationModule.init having installed a
			// TestCredentialSpec. Any other spec type throws ClassCastException, which the catch
			// below turns into an exceptional completion.
			TestCredentialSpec pinSpec = (TestCredentialSpec) getAuthenticationModule()
					.getCredentialSpec();
			// Only the exact value "external" keeps the conversation open for a later request to
			// resume. Any other channel, including null, fails it at once.
			if ("external".equals(pinSpec.getChannel())) {
				// set a stage to pause the conversation
				conversation.setReplyStage(new ProcessingStage());
			} else {
				conversation.completeExceptionally(new IllegalArgumentException(
						"unknown channel " + pinSpec.getChannel()));
			}
		} catch (Exception e) {
			// Failures are reported through the conversation instead of being thrown, so the
			// caller gets the conversation back on every path.
			conversation.completeExceptionally(e);
		}
		return conversation;
	}

	@Override
	protected ICredential convertToCredential(Object ack)
			throws AuthenticationException {
		// all other values are handled by the parent implementation
		if (ack instanceof String) {
			String value = (String) ack;
			// An empty string is read as the user cancelling, not as a wrong value. Null never
			// reaches this point because instanceof rejects it.
			if (StringTools.isEmpty(value)) {
				throw new AuthenticationCanceled();
			}
			return TestCredential.create(
					getAuthenticationModule().getCredentialSpec(),
					value);
		}
		return super.convertToCredential(ack);
	}

	@Override
	public TestAuthenticationModule getAuthenticationModule() {
		// The cast holds when this context was built by TestAuthenticationModule.createContext,
		// which passes itself as the module.
		return (TestAuthenticationModule) super.getAuthenticationModule();
	}

}
