/*
 * Builds VERIFY APDUs with P1 set to 0 and the reference in P2. Calling create without a secret
 * produces a request with no data that asks for the PIN state. Calling it with a secret sends the
 * secret as the command data. Both requests are flagged as having sensitive content.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdVerify;

/**
 * default ISO/IEC 7816 command to perform an authentication.
 * 
 */
public class ISOCmdVerify extends AbstractCmd implements ICmdVerify {

	/**
	 * A command which verifies a PIN or queries its state.
	 * 
	 */
	public ISOCmdVerify() {
		super();
	}

	public RequestAPDU create(int ref) {
		RequestAPDU request = new RequestAPDU(getCla(), INS, 0, ref);
		request.setLabel(getLabel() + " pin state " + ref); //$NON-NLS-1$
		request.setSensitiveContent(true);
		return request;
	}

	/**
	 * The secret bytes are the whole data field, and Le is not set.
	 */
	public RequestAPDU create(int ref, byte[] secret) {
		RequestAPDU request = new RequestAPDU(getCla(), INS, 0, ref, secret,
				false);
		request.setLabel(getLabel() + " pin " + ref); //$NON-NLS-1$
		request.setSensitiveContent(true);
		return request;
	}

	public Class getCommandType() {
		return ICmdVerify.class;
	}

	public int getIns() {
		return INS;
	}

	public String getLabel() {
		return "verify"; //$NON-NLS-1$
	}

}
