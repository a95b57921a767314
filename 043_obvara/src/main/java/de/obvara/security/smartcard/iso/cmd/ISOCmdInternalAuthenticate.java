package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdInternalAuthenticate;

/**
 * default ISO/IEC 7816-4 INTERNAL AUTHENTICATE command (INS 88, P1 P2 00 00:
 * algorithm and key given by the current security environment), the
 * authentication input as data.
 */
public class ISOCmdInternalAuthenticate extends AbstractCmd implements
		ICmdInternalAuthenticate {

	public ISOCmdInternalAuthenticate() {
		super();
	}

	/**
	 * @param data
	 *            The authentication input
	 * @param lengthExpected
	 *            The expected response length (e.g. the key size in bytes);
	 *            0 or less for "as much as available"
	 */
	@Override
	public RequestAPDU create(byte[] data, int lengthExpected) {
		// A negative or zero length becomes Le 0, meaning as many bytes as are available.
		int le = lengthExpected > 0 ? lengthExpected : 0;
		// In a short APDU, Le 256 is written as 00. For example, a 2048 bit key expects 256 bytes,
		// so Le becomes 0 unless the data already forces extended length.
		if (le == 0x100 && !ISOCmdTools.isExtended(data, -1)) {
			le = 0;
		}
		RequestAPDU request = new RequestAPDU(getCla(), INS, 0, 0, data, le,
				ISOCmdTools.isExtended(data, le));
		request.setLabel(getLabel());
		return request;
	}

	@Override
	public Class getCommandType() {
		return ICmdInternalAuthenticate.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "internal authenticate"; //$NON-NLS-1$
	}
}
