package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdGetChallenge;

/**
 * default ISO/IEC 7816-4 GET CHALLENGE command (INS 84, P1 P2 00 00), Le the
 * length of the challenge.
 */
public class ISOCmdGetChallenge extends AbstractCmd implements ICmdGetChallenge {

	public ISOCmdGetChallenge() {
		super();
	}

	@Override
	public RequestAPDU create(int length) {
		// The command has no data field. A length of 8 gives Le 08, and a length above 256 needs
		// the extended length encoding.
		RequestAPDU request = new RequestAPDU(getCla(), INS, 0, 0, length,
				ISOCmdTools.isExtended(null, length));
		request.setLabel(getLabel() + " " + length); //$NON-NLS-1$
		return request;
	}

	@Override
	public Class getCommandType() {
		return ICmdGetChallenge.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "get challenge"; //$NON-NLS-1$
	}
}
