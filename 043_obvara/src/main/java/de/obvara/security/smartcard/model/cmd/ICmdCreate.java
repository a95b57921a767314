package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.dataobject.AccessConditions;
import de.obvara.security.smartcard.model.ICommand;

/***
 * Handler to create APDUs that implement <code>Create</code> commands.
 */
public interface ICmdCreate extends ICommand {

	/**
	 * The instruction byte of this command class.
	 */
	static final int INS = 0xE0;

	/***
	 * Create a request to create a DF with the given <code>fileId</code>.
	 * 
	 * @param fileId
	 * 
	 * @param selectable
	 * 
	 * @return
	 */
	RequestAPDU createCreateDirectory(CardFileId fileId, boolean selectable);

	/**
	 * Create a request to create a EF with the given <code>fileId</code>.
	 * 
	 * @param fileId
	 * 
	 * @param selectable
	 * 
	 * @param size
	 * 
	 * @param conditions
	 * 
	 * @return
	 */
	RequestAPDU createCreateFileTransparent(CardFileId fileId,
			boolean selectable, int size, AccessConditions conditions);

}
