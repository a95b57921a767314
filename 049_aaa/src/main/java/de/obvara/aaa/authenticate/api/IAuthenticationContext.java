package de.obvara.aaa.authenticate.api;

import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.functor.IArgs;

import javax.security.auth.Subject;

/**
 * One authentication of one {@link Subject}, created by an {@link IAuthenticationModule}.
 */
public interface IAuthenticationContext {

	/**
	 * Start the authentication. The returned conversation asks for what it needs through its reply
	 * stages; it completes when the subject is authenticated and fails with an
	 * {@link AuthenticationException} otherwise.
	 */
	public IConversation<Void> authenticate(IArgs authenticationArgs);

	/**
	 * Drop the result of an earlier authentication.
	 */
	public void deauthenticate();

	/**
	 * The subject that receives the principals of a successful authentication.
	 */
	public Subject getSubject();

}
