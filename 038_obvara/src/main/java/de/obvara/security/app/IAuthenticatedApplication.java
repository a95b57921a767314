package de.obvara.security.app;

import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.crypto.Secret;

/**
 * An application that must be authenticated (for instance by a PIN) before it is used.
 */
public interface IAuthenticatedApplication {

	/**
	 * Authenticate this application.
	 *
	 * @return The conversation completing when the authentication has finished.
	 */
	public IConversation<Void> authenticate();

	/**
	 * Drop the current authentication.
	 *
	 * @throws SecurityApplicationException
	 */
	public void deauthenticate() throws SecurityApplicationException;

	/**
	 * @return A hint presented together with the password prompt.
	 */
	public String getAuthenticationPrompt();

	/**
	 * @return The provider asked for the password when needed.
	 */
	public IPasswordProvider getPasswordProvider();

	/**
	 * Set the pin used for the next authentication.
	 */
	public void setAuthenticationPin(Secret pin);

	/**
	 * Set a hint presented together with the password prompt.
	 */
	public void setAuthenticationPrompt(String prompt);

	/**
	 * Set the provider asked for the password when needed.
	 */
	public void setPasswordProvider(IPasswordProvider provider);

}
