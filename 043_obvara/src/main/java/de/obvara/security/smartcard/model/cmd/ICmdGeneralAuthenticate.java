package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/***
 * Handler to create APDUs that implement <code>GENERAL AUTHENTICATE</code>
 * commands according to ISO/IEC 7816-4.
 */
public interface ICmdGeneralAuthenticate extends ICommand {

	/**
	 * The instruction byte of this command class.
	 */
	static final int INS = 0x86;

	/**
	 * Builds a GENERAL AUTHENTICATE request; the data is sent as the command body as given.
	 */
	RequestAPDU create(byte[] data);

}
