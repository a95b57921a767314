package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/***
 * Handler to create APDUs that implement <code>GET CHALLENGE</code> commands.
 */
public interface ICmdGetChallenge extends ICommand {

	/**
	 * The instruction byte of this command class.
	 */
	static final int INS = 0x84;

	/**
	 * Builds a GET CHALLENGE request that asks the card for the given number of bytes.
	 */
	RequestAPDU create(int length);

}
