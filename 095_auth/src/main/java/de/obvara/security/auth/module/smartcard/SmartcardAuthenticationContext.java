/*
 * Runs one smartcard authentication as a challenge-response conversation. basicAuthenticate
 * creates the conversation and a SmartcardAuthenticationState holding the challenge. It then
 * either redirects to the module's private smartcard page, keyed by the conversation handle, or
 * asks through an input stage whose answer goes to verify. convertToCredential splits that answer
 * into a Base64 signature and certificate, which SmartcardCredentialVerifier checks against the
 * state.
 */
package de.obvara.security.auth.module.smartcard;

import de.obvara.aaa.authenticate.api.AuthenticationCanceled;
import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationContext;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationModule;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.conversation.impl.RequestInputStage;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;

import javax.security.auth.Subject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An authentication context for a smartcard authentication.
 *
 */
public class SmartcardAuthenticationContext extends CommonAuthenticationContext {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@SuppressWarnings("unused")
	private static final Logger Log = LoggerFactory.getLogger(SmartcardAuthenticationContext.class);

	public SmartcardAuthenticationContext(CommonAuthenticationModule authenticationModule, Subject subject) {
		super(authenticationModule, subject);
	}

	/**
	 * Never throws: setup errors, including a failing state creation, complete the returned
	 * conversation exceptionally.
	 */
	protected IConversation<CommonAuthenticationState> basicAuthenticate(IArgs authenticationArgs) {
		IConversation<CommonAuthenticationState> conversation = createConversation(authenticationArgs);
		try {
			CommonAuthenticationState state = createState(conversation, authenticationArgs);
			SmartcardCredentialSpec smartcardSpec = (SmartcardCredentialSpec) getAuthenticationModule()
					.getCredentialSpec();
			// privateUi defaults to true in SmartcardAuthenticationModule, so the redirect is
			// taken unless configured off.
			if (smartcardSpec.isPrivateUi()) {
				// request certificate parameter in an own ui
				UriBuilder uriBuilder = RequestContext.get().getUriBuilderContext();
				uriBuilder.path(getAuthenticationModule().getUiPath());
				// With the default uiPath and handle H the target is
				// .../auth/smartcard.html.jsp?state=H under the request's base URI.
				uriBuilder.path("smartcard.html.jsp");
				uriBuilder.queryParam("state", conversation.getHandle());
				IReplyStage replyStage = new HttpRedirectStage(uriBuilder.toString(), false, true);
				conversation.setReplyStage(replyStage);
				// Published after its reply stage is set; the input-stage branch is not published.
				ConversationRegistry.publishForLifetime(conversation);
			} else {
				// request certificate parameter using an input stage
				RequestInputStage replyStage = new RequestInputStage();
				replyStage.setType("smartcard");
				// Binds verification to this conversation's state, whose challenge the signature
				// must cover.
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

	/**
	 * Supplies SmartcardAuthenticationState, which the verifier and the evidence cast to; its
	 * constructor draws the challenge and may throw ObjectCreationException.
	 */
	protected CommonAuthenticationState basicCreateState(IConversation conversation, IArgs authenticationArgs) throws Exception {
		return new SmartcardAuthenticationState(this, conversation, authenticationArgs);
	}

	@Override
	protected ICredential convertToCredential(Object ack) throws AuthenticationException {
		// A null or non-String answer goes to the base conversion, and an empty string cancels.
		if (ack instanceof String) {
			String value = (String) ack;
			if (StringTools.isEmpty(value)) {
				throw new AuthenticationCanceled();
			} else {
				// expected format: "<response>,<certificate>", both Base64 encoded
				String[] parts = value.split(",");
				// For R,C the response is decoded from R and the certificate from C; any parts
				// after a second comma are ignored.
				try {
					byte[] response = Base64.decode(parts[0]);
					byte[] certificate = Base64.decode(parts[1]);
					return SmartcardCredential.create(getAuthenticationModule().getCredentialSpec(), response,
							certificate);
				} catch (IOException e) {
					// A Base64 decoding error makes the authentication fail rather than cancel.
					throw new AuthenticationFailed(e);
				}
			}
		}
		return super.convertToCredential(ack);
	}

	@Override
	public SmartcardAuthenticationModule getAuthenticationModule() {
		return (SmartcardAuthenticationModule) super.getAuthenticationModule();
	}

}
