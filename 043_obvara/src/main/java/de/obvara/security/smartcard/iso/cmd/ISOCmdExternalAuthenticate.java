package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdExternalAuthenticate;

/**
 * default ISO/IEC 7816-4 EXTERNAL AUTHENTICATE command (INS 82, P1 P2 00 00:
 * algorithm and key given by the current security environment), the
 * authentication data as data, no response data.
 */
public class ISOCmdExternalAuthenticate extends AbstractCmd implements
		ICmdExternalAuthenticate {

	public ISOCmdExternalAuthenticate() {
		super();
	}

	@Override
	public RequestAPDU create(byte[] data) {
		// No Le is given, because the card returns only a status. The command switches to extended
		// length only for more than 255 bytes of authentication data.
		RequestAPDU request = new RequestAPDU(getCla(), INS, 0, 0, data,
				ISOCmdTools.isExtended(data, -1));
		request.setLabel(getLabel());
		return request;
	}

	@Override
	public Class getCommandType() {
		return ICmdExternalAuthenticate.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "external authenticate"; //$NON-NLS-1$
	}
}
