/*
 * Signals that PIN authentication timed out, carrying status 0x64 0x00 and a fixed localized
 * message.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.tools.message.IMessageBundle;

/**
 * An exception regarding the (PIN) authentication process.
 */
public class CardAuthenticationTimeout extends CardAuthenticationException {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final long serialVersionUID = 1L;

	public CardAuthenticationTimeout() {
		// With sw1 0x64, getRetriesLeft yields -1 and isPINBlocked yields false.
		super(0x64, 0x0);
	}

	@Override
	public String getLocalizedMessage() {
		return Msg.getString("CardAuthenticationTimeout.message"); //$NON-NLS-1$
	}

}
