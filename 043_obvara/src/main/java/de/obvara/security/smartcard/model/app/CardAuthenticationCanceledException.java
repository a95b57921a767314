/*
 * Signals that the user canceled PIN authentication, carrying status 0x64 0x01, and always reports
 * one fixed localized message.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.tools.message.IMessageBundle;

/**
 * An exception regarding the (PIN) authentication process.
 */
public class CardAuthenticationCanceledException extends CardAuthenticationException {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final long serialVersionUID = 1L;

	public CardAuthenticationCanceledException() {
		// Since sw1 is not 0x63, getRetriesLeft returns -1.
		super(0x64, 0x01);
	}

	@Override
	public String getLocalizedMessage() {
		return Msg.getString("CardAuthenticationCanceledException.message"); //$NON-NLS-1$
	}

}
