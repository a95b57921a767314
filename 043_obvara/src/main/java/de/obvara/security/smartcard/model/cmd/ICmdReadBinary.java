package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.app.OperationNotSupported;

/***
 * Handler to create APDUs that implement <code>Read Binary</code> commands.
 */
public interface ICmdReadBinary extends ICommand {

	/**
	 * The instruction byte of this command class.
	 */
	static final int INS = 0xB0;

	/**
	 * Reads from the given file rather than the current one; may throw OperationNotSupported if
	 * the card cannot address files this way.
	 */
	RequestAPDU create(CardFileId fileId, int offset, int length)
			throws OperationNotSupported;

	/**
	 * Reads from the file that is currently selected.
	 */
	RequestAPDU create(int offset, int length);

	/**
	 * The offset is passed as separate high and low bytes; may throw OperationNotSupported.
	 */
	RequestAPDU create(int offsetHigh, int offsetLow, int length)
			throws OperationNotSupported;

}
