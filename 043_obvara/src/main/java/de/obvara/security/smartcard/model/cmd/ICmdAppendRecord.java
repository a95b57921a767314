package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/***
 * Handler to create APDUs that implement <code>APPEND RECORD</code> commands.
 */
public interface ICmdAppendRecord extends ICommand {

	/**
	 * The instruction byte of this command class.
	 */
	static final int INS = 0xE2;

	/**
	 * Builds an APPEND RECORD request whose body is the given record data.
	 */
	RequestAPDU create(byte[] data);

}
