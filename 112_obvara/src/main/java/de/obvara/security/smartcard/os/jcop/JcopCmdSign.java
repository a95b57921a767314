package de.obvara.security.smartcard.os.jcop;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;

/**
 * Proprietary JCOP sign command with class byte 0x80.
 */
public class JcopCmdSign extends AbstractCmd {

	public static final int INS = 0x68;

	public JcopCmdSign() {
		super();
	}

	/**
	 * @param keyId
	 *            the key to use for signature
	 * @param algorithmId
	 *            the sign algorithm id to use
	 * @param message
	 *            the message to be signed
	 * @return the sign request
	 */
	public RequestAPDU createSign(int keyId, int algorithmId, byte[] message) {
		// Unlike decipher, this passes LE 0x00 so that the signature is returned. keyId and
		// algorithmId become P1 and P2.
		RequestAPDU apdu = new RequestAPDU(getCla(), INS, keyId, algorithmId,
				message, 0x00, true);
		apdu.setLabel(getLabel() + ", key " + keyId + ", algorithm "
				+ algorithmId); 
		return apdu;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.smartcard.model.cmd.IConcreteCommand#getCommandType
	 * ()
	 */
	@Override
	public Class getCommandType() {
		return JcopCmdSign.class;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.smartcard.model.cmd.AbstractCmd#getCla()
	 */
	@Override
	public int getCla() {
		return 0x80;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.smartcard.model.cmd.AbstractCmd#getIns()
	 */
	@Override
	public int getIns() {
		return INS;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.smartcard.model.cmd.AbstractCmd#getLabel()
	 */
	@Override
	public String getLabel() {
		return "jcop sign";
	}

}
