package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/***
 * Handler to create APDUs that implement <code>RESET RETRY COUNTER</code>
 * commands.
 */
public interface ICmdResetRetryCounter extends ICommand {

	/**
	 * The instruction byte of this command class.
	 */
	static final int INS = 0x2C;

	/**
	 * The P1 value to indicate the "implicit and change" mode.
	 */
	static final int MODE_VERIFY_IMPLICIT_AND_CHANGE = 0x00;

	/**
	 * The P1 value to indicate the "implicit no change" mode.
	 */
	static final int MODE_VERIFY_IMPLICIT_NO_CHANGE = 0x01;

	/**
	 * The P1 value to indicate the "explicit and change" mode.
	 */
	static final int MODE_VERIFY_EXPLICIT_AND_CHANGE = 0x02;

	/**
	 * The P1 value to indicate the "explicit no change" mode.
	 */
	static final int MODE_VERIFY_EXPLICIT_NO_CHANGE = 0x03;

	/**
	 * Create a request using the implicit "no change" mode without resetting code.
	 * 
	 * @param reference
	 * 
	 * @return
	 */
	RequestAPDU create(int reference);

	/**
	 * Create a request using the resetting code and the new reference data.
	 * 
	 * @param reference
	 * 
	 * @param resettingCode
	 * 
	 * @param newData
	 * 
	 * @return
	 */
	RequestAPDU create(int reference, byte[] resettingCode, byte[] newData);

	/**
	 * Create a request that sets new reference data without a resetting
	 * code.
	 * 
	 * @param reference
	 * 
	 * @param newData
	 * 
	 * @return
	 */
	RequestAPDU createWithNewReferenceData(int reference, byte[] newData);

	/**
	 * Create a request using the explicit "no change" mode.
	 * 
	 * @param reference
	 * 
	 * @param resetCode
	 * 
	 * @return
	 */
	RequestAPDU createWithResettingCode(int reference, byte[] resetCode);
}
