package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.AuthenticationCanceled;
import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.api.IAuthenticationEvidence;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.api.RequestCredential;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.functor.IArgs;

import java.security.Principal;

import javax.security.auth.Subject;

/**
 * Base of authentication contexts. An authentication runs as a conversation: by default it asks
 * for a credential with a {@link RequestCredential} stage; the answer is converted by
 * {@link #convertToCredential(Object)} and checked by the module's {@link ICredentialVerifier}
 * in {@link #verify(CommonAuthenticationState, Object)}. On success the principal made by the
 * module's {@link IPrincipalFactory} is added to the subject and an evidence is kept.
 */
public class CommonAuthenticationContext implements IAuthenticationContext {

	private boolean authenticated;

	private IAuthenticationEvidence authenticationEvidence;

	private final CommonAuthenticationModule authenticationModule;

	private Principal principal;

	private final Subject subject;

	/**
	 * A context of <em>authenticationModule</em> for <em>subject</em>; with null a new subject is
	 * used.
	 */
	public CommonAuthenticationContext(CommonAuthenticationModule authenticationModule, Subject subject) {
		super();
		this.authenticationModule = authenticationModule;
		// A null subject is replaced by a new one, so getSubject never returns null.
		this.subject = subject == null ? new Subject() : subject;
	}

	/**
	 * Runs {@link #basicAuthenticate(IArgs)}; once its conversation completes the result is taken
	 * over by {@link #authenticated(CommonAuthenticationState)}.
	 */
	@Override
	public IConversation<Void> authenticate(IArgs authenticationArgs) {
		IConversation<CommonAuthenticationState> conversation = basicAuthenticate(authenticationArgs);
		return conversation.thenApply(state -> {
			authenticated(state);
			return (Void) null;
		});
	}

	/**
	 * Take over the result of a successful authentication: add the principal, keep the evidence.
	 * <em>state</em> may be null for contexts that have none.
	 */
	protected void authenticated(CommonAuthenticationState state) throws Exception {
		IPrincipalFactory principalFactory = getAuthenticationModule().getPrincipalFactory();
		Principal newPrincipal = null;
		// Without a state or a principal factory the subject gets no principal, yet the context
		// still counts as authenticated.
		if (state != null && principalFactory != null) {
			// Created outside the lock, so a slow factory does not block other callers of this
			// context.
			newPrincipal = principalFactory.createPrincipal(state);
		}
		synchronized (this) {
			// Drops the principal of an earlier run, so repeated authentications leave only one
			// principal of this context in the subject.
			if (principal != null) {
				subject.getPrincipals().remove(principal);
			}
			principal = newPrincipal;
			if (principal != null) {
				subject.getPrincipals().add(principal);
			}
			// Evidence and flag change under the same lock as the principal, so readers never see
			// a mix of two runs.
			authenticationEvidence = createAuthenticationEvidence(state);
			authenticated = true;
		}
	}

	/**
	 * Default authentication: ask for a credential as described by the module's spec and verify
	 * the answer.
	 */
	protected IConversation<CommonAuthenticationState> basicAuthenticate(IArgs authenticationArgs) {
		IConversation<CommonAuthenticationState> conversation = createConversation(authenticationArgs);
		// A failure while setting up ends the conversation exceptionally instead of throwing to
		// the caller.
		try {
			CommonAuthenticationState state = createState(conversation, authenticationArgs);
			RequestCredential replyStage = new RequestCredential(getAuthenticationModule().getCredentialSpec());
			// The answer is checked when the stage is acknowledged; verify completes the
			// conversation either way.
			replyStage.onAck(ack -> {
				verify(state, ack);
			});
			// Set only after the callback is registered, so no answer can arrive before verify is
			// hooked up.
			conversation.setReplyStage(replyStage);
		} catch (Exception e) {
			conversation.completeExceptionally(e);
		}
		return conversation;
	}

	/**
	 * Create the state object of a new authentication.
	 */
	protected CommonAuthenticationState basicCreateState(IConversation<CommonAuthenticationState> conversation,
			IArgs authenticationArgs) throws Exception {
		return new CommonAuthenticationState(this, conversation, authenticationArgs);
	}

	/**
	 * Remove the principal of the last authentication from the subject and forget its result.
	 */
	protected synchronized void basicDeauthenticate() {
		if (principal != null) {
			subject.getPrincipals().remove(principal);
			principal = null;
		}
		authenticationEvidence = null;
		authenticated = false;
	}

	/**
	 * Turn the answer to a reply stage into a credential. A credential is taken as it is, no answer
	 * cancels the authentication, anything else fails it. Subclasses convert their own answer
	 * formats and hand the rest to this method.
	 */
	protected ICredential convertToCredential(Object ack) throws AuthenticationException {
		// Checked first: no answer means the user gave up, not that a credential was refused.
		if (ack == null) {
			throw new AuthenticationCanceled();
		}
		if (ack instanceof ICredential) {
			return (ICredential) ack;
		}
		throw new AuthenticationFailed("unsupported credential " + ack.getClass().getName());
	}

	/**
	 * The evidence kept for a successful authentication.
	 */
	protected IAuthenticationEvidence createAuthenticationEvidence(CommonAuthenticationState authenticationState) {
		return new CommonAuthenticationEvidence(authenticationState);
	}

	/**
	 * A new conversation for one authentication.
	 */
	protected IConversation<CommonAuthenticationState> createConversation(IArgs authenticationArgs) {
		return new Conversation<>("authenticate-" + getAuthenticationModule().getId());
	}

	/**
	 * Create the state of a new authentication and keep it with <em>conversation</em>.
	 */
	protected CommonAuthenticationState createState(IConversation<CommonAuthenticationState> conversation,
			IArgs authenticationArgs) throws Exception {
		CommonAuthenticationState state = basicCreateState(conversation, authenticationArgs);
		if (conversation != null) {
			// Kept under ATTR_AUTH_STATE, so code holding only the conversation can reach the
			// state.
			conversation.setAttribute(CommonAuthenticationState.ATTR_AUTH_STATE, state);
		}
		return state;
	}

	@Override
	public void deauthenticate() {
		basicDeauthenticate();
	}

	/**
	 * The evidence of the last successful authentication, null if there is none.
	 */
	public synchronized IAuthenticationEvidence getAuthenticationEvidence() {
		return authenticationEvidence;
	}

	public CommonAuthenticationModule getAuthenticationModule() {
		return authenticationModule;
	}

	@Override
	public Subject getSubject() {
		return subject;
	}

	/**
	 * True after a successful authentication until {@link #deauthenticate()}.
	 */
	public synchronized boolean isAuthenticated() {
		return authenticated;
	}

	/**
	 * Check the answer <em>ack</em> of the authentication <em>state</em> and complete its
	 * conversation: with the state if the module's verifier accepts the credential, with the
	 * failure otherwise. Nothing is thrown to the caller.
	 */
	public void verify(CommonAuthenticationState state, Object ack) {
		IConversation<CommonAuthenticationState> conversation = state.getConversation();
		try {
			ICredential credential = convertToCredential(ack);
			ICredentialVerifier verifier = getAuthenticationModule().getCredentialVerifier();
			// A module without a verifier refuses every credential rather than accepting it
			// unchecked.
			if (verifier == null) {
				throw new AuthenticationFailed("no credential verifier");
			}
			verifier.verify(state, credential);
			// The credential is kept only after the verifier returned without throwing.
			state.setCredential(credential);
			conversation.complete(state);
		} catch (Exception e) {
			// Cancellation, refusal and unexpected errors all end the conversation exceptionally;
			// callers tell them apart by type.
			conversation.completeExceptionally(e);
		}
	}

}
