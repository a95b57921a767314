/*
 * Card status-code exception for a missing file that keeps sw1 and sw2 in its superclass.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.tools.message.IMessageBundle;

public class CardFileNotFoundException extends CardStatusCodeException {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CardFileNotFoundException(int sw1, int sw2) {
		super(sw1, sw2);
	}

	/**
	 * The text is a fixed bundle entry and does not depend on sw1 or sw2.
	 */
	@Override
	public String getLocalizedMessage() {
		return Msg.getString("CardFileNotFoundException.message"); //$NON-NLS-1$
	}

}
