/*
 * Reports a failed PIN authentication and turns its two status bytes into a localized message. The
 * status constructor keeps the bytes for this mapping. The message constructor stores zero bytes,
 * which getLocalizedMessage takes as the sign to use the given text instead.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.tools.message.IMessageBundle;

/**
 * An exception regarding the (PIN) authentication process.
 */
public class CardAuthenticationFailedException extends CardAuthenticationException {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CardAuthenticationFailedException(int sw1, int sw2) {
		super(sw1, sw2);
	}

	public CardAuthenticationFailedException(String message) {
		super(0, 0, message);
	}

	@Override
	public String getLocalizedMessage() {
		int sw1 = getSw1();
		int sw2 = getSw2();
		// Zero bytes, as set by the message constructor, fall back to the plain message.
		if (sw1 == 0 && sw2 == 0) {
			return super.getLocalizedMessage();
		}
		switch (sw1) {
		case 0x63: {
			// The low nibble is the retry count; for example, sw2 0xC2 puts 2 into the message.
			if (sw2 >= 0xc0 && sw2 < 0xd0) {
				return Msg.getString(
						"CardAuthenticationFailedException.FailedRetries", sw2 & 0xf); //$NON-NLS-1$
			}
			// Other 0x63 values leave the switch and reach the generic failure message at the end.
			break;
		}
		case 0x64: {
			switch (sw2) {
			case 0:
				return Msg
						.getString("CardAuthenticationFailedException.Timeout"); //$NON-NLS-1$
			case 1:
				return Msg
						.getString("CardAuthenticationFailedException.Canceled"); //$NON-NLS-1$
			case 2:
				return Msg.getString("CardAuthenticationFailedException.NewPinsDontMatch"); //$NON-NLS-1$
			case 3:
				return Msg.getString("CardAuthenticationFailedException.PinWrongLength"); //$NON-NLS-1$
			case 4:
				return Msg.getString("CardAuthenticationFailedException.PinFirewall"); //$NON-NLS-1$
			default:
				return Msg.getString("CardAuthenticationFailedException.Failed"); //$NON-NLS-1$
			}
		}
		case 0x69: {
			switch (sw2) {
			case 0x82:
				return Msg.getString("CardAuthenticationFailedException.PinPukMaxUsageExceeded"); //$NON-NLS-1$
			case 0x83:
				return Msg.getString("CardAuthenticationFailedException.PinBlocked"); //$NON-NLS-1$
			// Shares the blocked message with 0x83, though isPINBlocked matches only 0x83.
			case 0x84:
				return Msg.getString("CardAuthenticationFailedException.PinBlocked"); //$NON-NLS-1$
			case 0x85:
				return Msg.getString("CardAuthenticationFailedException.6985"); //$NON-NLS-1$
			default:
				return Msg.getString("CardAuthenticationFailedException.Failed"); //$NON-NLS-1$
			}
		}
		case 0x6a: {
			switch (sw2) {
			case 0x87:
				return Msg.getString("CardAuthenticationFailedException.PinWrongLength"); //$NON-NLS-1$
			default:
				return Msg.getString("CardAuthenticationFailedException.Failed"); //$NON-NLS-1$
			}
		}
		}
		// Reached by any sw1 not handled above.
		return Msg.getString("CardAuthenticationFailedException.Failed"); //$NON-NLS-1$
	}

}
