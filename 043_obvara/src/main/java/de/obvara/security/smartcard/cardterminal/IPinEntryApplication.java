package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.IMessage;

/**
 * PIN entry on the card terminal's own PIN pad (secure PIN entry, SPE).
 */
public interface IPinEntryApplication extends ICardApplication {

	/**
	 * Let the terminal read the PIN(s) and send the modify APDU to the card.
	 */
	public ResponseAPDU sendModifyRequest(RequestAPDU apdu, IPinCodec pinCodec,
			boolean enterCurrentPIN, IMessage[] messages)
			throws CardApplicationException;

	/**
	 * Let the terminal read the PIN and send the verify APDU to the card.
	 */
	public ResponseAPDU sendVerifyRequest(RequestAPDU apdu, IPinCodec pinCodec,
			IMessage message) throws CardApplicationException;

	/**
	 * True only if the terminal has the direct feature or both start and finish, and the product
	 * can handle the codec.
	 */
	public boolean supportsPinModify(IPinCodec pinCodec);

	/**
	 * True if modification works only through the start/finish features, not directly.
	 */
	public boolean supportsPinModifyIndirect(IPinCodec pinCodec);

	/**
	 * Same rule as supportsPinModify, using the verify features.
	 */
	public boolean supportsPinVerify(IPinCodec pinCodec);

	/**
	 * True if verification works only through the start/finish features, not directly.
	 */
	public boolean supportsPinVerifyIndirect(IPinCodec pinCodec);
}
