package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;

/**
 * Card application interface for interactive operations.
 * <p>
 * Specific implementations may provide an extended API to support functionality
 * specific to the product type.
 */
public interface ICardApplication {

	/**
	 * Perform the required authentication.
	 * 
	 */
	void authenticate() throws CardApplicationException;

	/**
	 * A prompt for the user to be presented together with an authentication
	 * action.
	 */
	IMessage getAuthenticationPromptExpanded();

	/**
	 * The {@link ICard } instance
	 */
	ICard getCard();

	/**
	 * The {@link ICardConnection} instance
	 */
	ICardConnection getCardConnection();

	/**
	 * The {@link ICardProduct} instance, describing the application
	 */
	ICardProduct getCardProduct();

	/**
	 * A provider to obtain passwords for authentication during interactive
	 * processes.
	 */
	IPasswordProvider getPasswordProvider();

	/**
	 * True if secure PIN entry is disabled.
	 */
	boolean isDisableSPE();

	/**
	 * True if secure PIN entry must be used.
	 */
	boolean isEnforceSPE();

	/**
	 * True if secure PIN entry is supported.
	 */
	boolean isSupportedSPE();

	/**
	 * True if the instance is in a valid state for use.
	 * 
	 */
	boolean isValid();

	/**
	 * Reset internal state
	 */
	void reset() throws CardApplicationException;

	/**
	 * Supplies the PIN used by authenticate instead of an interactive prompt.
	 */
	void setAuthenticationPin(Secret pin);

	/**
	 * A prompt for the user to be presented during authentication
	 */
	void setAuthenticationPrompt(String authenticationPrompt);

	/**
	 * @param disableSpe
	 * @see #isDisableSPE()
	 */
	void setDisableSPE(boolean disableSpe);

	/**
	 * @param enforceSpe
	 * @see #isEnforceSPE()
	 */
	void setEnforceSPE(boolean enforceSpe);

	/**
	 * @param passwordProvider
	 * @see #getPasswordProvider()
	 */
	void setPasswordProvider(IPasswordProvider passwordProvider);

}
