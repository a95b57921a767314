package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/***
 * Handler to create APDUs that implement <code>Update Binary</code> commands.
 */
public interface ICmdUpdateBinary extends ICommand {

	/**
	 * The instruction byte of this command class.
	 */
	static final int INS = 0xD6;

	/**
	 * Writes into the given file, starting at the offset.
	 */
	RequestAPDU create(CardFileId fileId, int offset, byte[] data);

	/**
	 * Writes into the file that is currently selected.
	 */
	RequestAPDU create(int offset, byte[] data);

}
