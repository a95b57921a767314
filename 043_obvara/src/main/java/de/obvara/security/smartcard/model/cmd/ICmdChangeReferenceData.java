package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/***
 * Handler to create APDUs that implement <code>CHANGE REFERENCE DATA</code>
 * commands.
 */
public interface ICmdChangeReferenceData extends ICommand {

	/**
	 * The instruction byte of this command class.
	 */
	static final int INS = 0x24;

	/***
	 * "explicit mode" constant for CHANGE REFERENCE DATA
	 */
	static final byte MODE_VERIFY_EXPLICIT = 0x01;

	/***
	 * "implicit mode" constant for CHANGE REFERENCE DATA
	 */
	static final byte MODE_VERIFY_IMPLICIT = 0x00;

	/**
	 * Create a request using the implicit "change" mode.
	 * 
	 * 
	 * @param reference
	 * 
	 * @param newData
	 * 
	 * @return
	 */
	RequestAPDU create(int reference, byte[] newData);

	/**
	 * Create a request using the explicit "change" mode.
	 * 
	 * 
	 * @param reference
	 * 
	 * @param oldData
	 * 
	 * @param newData
	 * 
	 * @return
	 */
	RequestAPDU create(int reference, byte[] oldData, byte[] newData);

	/**
	 * 
	 * @return Return true if the <i>explicit</i> replacement mode is supported.
	 */
	boolean isExplicitModeSupported();
}
