package de.obvara.security.smartcard.os.acos;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdInternalAuthenticate;

/**
 * The card specific INTERNAL AUTHENTICATE command.
 */
public class CmdInternalAuthenticate extends AbstractCmd implements
		ICmdInternalAuthenticate {

	/**
	 * Algorithm reference for a symmetric algorithm.
	 */
	public static final int SYMMETRIC_ALGORITHM = 0x00;

	/**
	 * Algorithm reference (0x10) for an asymmetric algorithm.
	 */
	public static final int ASYMMETRIC_ALGORITHM = 0x10;

	/**
	 * Create a new request APDU encoding an INTERNAL AUTHENTICATE command
	 * using the asymmetric algorithm.
	 * 
	 * @param data
	 *            the data to be sent to the card
	 * @param lengthExpected
	 *            not used, the expected length is always 0
	 * @return The generated request APDU instance.
	 */
	public RequestAPDU create(byte[] data, int lengthExpected) {
		// P1 is always the asymmetric reference 0x10 and P2 is 0; lengthExpected is ignored and no
		// response length is requested.
		RequestAPDU request = new RequestAPDU(getCla(), 0x88,
				ASYMMETRIC_ALGORITHM, 0, data, 0, false);
		request.setLabel(getLabel());
		return request;
	}

	/**
	 * Registered under the generic interface type, so lookups for ICmdInternalAuthenticate return
	 * this card specific command.
	 */
	@Override
	public Class getCommandType() {
		return ICmdInternalAuthenticate.class;
	}

	@Override
	public int getIns() {
		return 0x88;
	}

	@Override
	public String getLabel() {
		return "internal authenticate";
	}
}
