package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/***
 * Handler to create APDUs that implement <code>VERIFY</code> commands.
 */
public interface ICmdVerify extends ICommand {

	/**
	 * The instruction byte of this command class.
	 */
	static final int INS = 0x20;

	/**
	 * Builds a request without verification data, using only the reference.
	 */
	RequestAPDU create(int reference);

	/**
	 * Builds a request that verifies the given data against the referenced data.
	 */
	RequestAPDU create(int reference, byte[] data);

}
