package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/***
 * Handler to create APDUs that implement <code>UPDATE RECORD</code> commands.
 */
public interface ICmdUpdateRecord extends ICommand {

	/***
	 * The EF Identifier value to address the currently selected file.
	 */
	static final byte EF_ID_CURRENT = 0x00;

	/**
	 * The instruction byte of this command class.
	 */
	static final int INS = 0xDC;

	/**
	 * Updates a record of the given file, addressed by its number.
	 */
	RequestAPDU create(CardFileId fileId, int record, byte[] data);

	/**
	 * Updates a record of the current file, addressed by its number.
	 */
	RequestAPDU create(int record, byte[] data);

}
