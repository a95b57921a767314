package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/***
 * Commands that implement <code>EXTERNAL AUTHENTICATE</code> commands according
 * to ISO/IEC 7816-4.
 */
public interface ICmdExternalAuthenticate extends ICommand {

	/**
	 * The instruction byte of this command class.
	 */
	static final int INS = 0x82;

	/**
	 * Builds an EXTERNAL AUTHENTICATE request with the given data as the command body.
	 */
	RequestAPDU create(byte[] data);

}
