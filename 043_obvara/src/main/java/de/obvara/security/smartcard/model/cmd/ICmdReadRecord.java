package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/***
 * Handler to create APDUs that implement <code>Read Record</code> commands.
 */
public interface ICmdReadRecord extends ICommand {

	/***
	 * The EF Identifier value to address the currently selected file.
	 */
	static final byte EF_ID_CURRENT = 0x00;

	/**
	 * The instruction byte of this command class.
	 */
	static final int INS = 0xB2;

	/**
	 * The P2 value to indicate reading per number.
	 */
	static final byte P2_READ_NUMBER = 0x04;

	/**
	 * Reads a record of the given file, addressed by its number.
	 */
	RequestAPDU create(CardFileId fileId, int recordNumber, int length);

	/**
	 * Reads a record of the current file; EF_ID_CURRENT addresses that file.
	 */
	RequestAPDU create(int recordNumber, int length);

}
