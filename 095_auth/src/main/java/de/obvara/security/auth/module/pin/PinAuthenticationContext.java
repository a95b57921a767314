/*
 * Runs one PIN authentication as a conversation: it builds the conversation and its state, then
 * picks a reply stage from the module's PinCredentialSpec. With privateUi the client is redirected
 * to a PIN page that carries the conversation handle. Otherwise an input stage asks for the PIN
 * and hands the answer to verify. Answers are turned into PinCredential objects by
 * convertToCredential.
 */
package de.obvara.security.auth.module.pin;

import de.obvara.aaa.authenticate.api.AuthenticationCanceled;
import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationContext;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationModule;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.conversation.impl.ProcessingStage;
import de.obvara.tools.conversation.impl.RequestInputStage;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import jakarta.ws.rs.core.UriBuilder;

import javax.security.auth.Subject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An authentication context for a pin authentication.
 *
 */
public class PinAuthenticationContext extends CommonAuthenticationContext {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory.getLogger(PinAuthenticationContext.class);

	public PinAuthenticationContext(CommonAuthenticationModule authenticationModule, Subject subject) {
		super(authenticationModule, subject);
	}

	/**
	 * Never throws: any failure while setting up stages completes the returned conversation
	 * exceptionally instead, so callers always get a conversation back.
	 */
	protected IConversation<CommonAuthenticationState> basicAuthenticate(IArgs authenticationArgs) {
		IConversation<CommonAuthenticationState> conversation = createConversation(authenticationArgs);
		try {
			CommonAuthenticationState state = createState(conversation, authenticationArgs);
			// The cast relies on the module's init installing a PinCredentialSpec.
			PinCredentialSpec pinSpec = (PinCredentialSpec) getAuthenticationModule().getCredentialSpec();
			if (pinSpec.isPrivateUi()) {
				// request PIN parameter in an own ui
				UriBuilder uriBuilder = RequestContext.get().getUriBuilderContext();
				uriBuilder.path(getAuthenticationModule().getUiPath());
				// Segments are appended to the request's base URI, so with the default uiPath and
				// handle H the target is .../auth/pin.html?state=H.
				uriBuilder.path("pin.html");
				uriBuilder.queryParam("state", conversation.getHandle());
				String redirectUri = uriBuilder.toString();
				Log.info("{} redirect to {}", conversation.getHandle(), redirectUri);
				boolean oob = pinSpec.isOutOfBand();
				IReplyStage replyStage = new HttpRedirectStage(redirectUri, oob, !oob);
				// In oob mode the conversation is flagged as oob-active, and acknowledging the
				// redirect swaps in a ProcessingStage as the next reply stage.
				if (oob) {
					ConversationServiceTools.setOobActive(conversation, oob);
					replyStage.onAck(ack -> {
						ProcessingStage nextStage = new ProcessingStage();
						conversation.setReplyStage(nextStage);
					});
				}
				conversation.setReplyStage(replyStage);
				// Published only in this branch, after the reply stage is set; the input-stage
				// branch below does not publish the conversation.
				ConversationRegistry.publishForLifetime(conversation);
			} else {
				// request PIN parameter using an input stage
				RequestInputStage replyStage = new RequestInputStage();
				replyStage.setType("pin");
				replyStage.setTitle("Enter PIN");
				replyStage.setMessage(pinSpec.getLabel());
				// Ties verification of the acknowledged answer to the state created above for this
				// conversation.
				replyStage.onAck(ack -> {
					verify(state, ack);
				});
				conversation.setReplyStage(replyStage);
			}
		} catch (Exception e) {
			conversation.completeExceptionally(e);
		}
		return conversation;
	}

	@Override
	protected ICredential convertToCredential(Object ack) throws AuthenticationException {
		// A non-empty String answer becomes a PinCredential and an empty one cancels; null and
		// non-String answers fall through to the base conversion.
		if (ack instanceof String) {
			String value = (String) ack;
			if (StringTools.isEmpty(value)) {
				throw new AuthenticationCanceled();
			} else {
				return PinCredential.create(getAuthenticationModule().getCredentialSpec(), value);
			}
		}
		return super.convertToCredential(ack);
	}

	@Override
	public PinAuthenticationModule getAuthenticationModule() {
		return (PinAuthenticationModule) super.getAuthenticationModule();
	}

}
