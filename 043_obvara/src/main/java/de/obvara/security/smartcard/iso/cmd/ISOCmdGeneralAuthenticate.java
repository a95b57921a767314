package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdGeneralAuthenticate;

/**
 * default ISO/IEC 7816-4 GENERAL AUTHENTICATE command (INS 86, P1 P2 00 00),
 * the dynamic authentication data template (0x7C) as data; response data is
 * expected (Le 00).
 */
public class ISOCmdGeneralAuthenticate extends AbstractCmd implements
		ICmdGeneralAuthenticate {

	public ISOCmdGeneralAuthenticate() {
		super();
	}

	@Override
	public RequestAPDU create(byte[] data) {
		// Le 0 asks for up to 256 response bytes in a short APDU. Only data longer than 255 bytes
		// makes the command extended.
		RequestAPDU request = new RequestAPDU(getCla(), INS, 0, 0, data, 0,
				ISOCmdTools.isExtended(data, 0));
		request.setLabel(getLabel());
		return request;
	}

	@Override
	public Class getCommandType() {
		return ICmdGeneralAuthenticate.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "general authenticate"; //$NON-NLS-1$
	}
}
