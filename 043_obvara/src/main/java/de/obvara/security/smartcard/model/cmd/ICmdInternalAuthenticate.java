package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/***
 * Handler to create APDUs that implement <code>INTERNAL AUTHENTICATE</code>
 * commands.
 */
public interface ICmdInternalAuthenticate extends ICommand {

	/**
	 * The instruction byte of this command class.
	 */
	static final int INS = 0x88;

	/**
	 * Builds an INTERNAL AUTHENTICATE request for the given data and algorithm reference.
	 */
	RequestAPDU create(byte[] data, int algorithm);

}
