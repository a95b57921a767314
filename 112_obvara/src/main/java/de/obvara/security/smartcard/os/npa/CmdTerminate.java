/*
 * Builds request APDUs for the TERMINATE command, taking CLA from the inherited getCla and INS
 * from getIns. P1 selects a key or a PIN target. A key ID travels in the data field, while a PIN
 * ID travels as P2. Each request gets a readable label built from getLabel, and getCommandType
 * reports ICmdTerminate.
 */
package de.obvara.security.smartcard.os.npa;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdTerminate;

/**
 * The "TERMINATE" command.
 *
 */
public class CmdTerminate extends AbstractCmd implements ICommand, ICmdTerminate {
	/**
	 * The TERMINATE INS
	 */
	public final static int INS = 0xe6;

	/**
	 * P1 value used when the target is a PIN.
	 */
	public final static int TERMINATE_PIN = 0x10;

	/**
	 * P1 value used when the target is a key; P2 is then 0.
	 */
	public final static int TERMINATE_KEY = 0x21;

	/**
	 * Create a command to terminate a key.
	 * 
	 * @param keyId
	 *            The key ID (MRD)
	 */
	public RequestAPDU createTerminateKey(int keyId) {
		// The key ID is cast to a byte, so only its low 8 bits are sent; for example, keyId 0x105
		// is sent as 0x05.
		byte[] data = new byte[] { (byte) 0xb6, (byte) 0x03, (byte) 0x84,
				(byte) 0x01, (byte) keyId };
		RequestAPDU request = new RequestAPDU(getCla(), getIns(),
				TERMINATE_KEY, 0, data, false);
		// Gives labels such as "terminate key 5".
		request.setLabel(getLabel() + " key " + keyId);
		return request;
	}

	/**
	 * Create a command to terminate a pin.
	 */
	public RequestAPDU createTerminatePin(int pinId) {
		// No data field here; the PIN ID goes in P2 unchanged, and the label reads, for example,
		// "terminate pin 3".
		RequestAPDU request = new RequestAPDU(getCla(), getIns(),
				TERMINATE_PIN, pinId);
		request.setLabel(getLabel() + " pin " + pinId);
		return request;
	}

	@Override
	public Class getCommandType() {
		return ICmdTerminate.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "terminate";
	}
}
