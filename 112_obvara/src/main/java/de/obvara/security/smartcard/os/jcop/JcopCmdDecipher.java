package de.obvara.security.smartcard.os.jcop;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;

/**
 * Proprietary JCOP decipher command with class byte 0x80.
 */
public class JcopCmdDecipher extends AbstractCmd {

	public static final int INS = 0x62;

	public JcopCmdDecipher() {
		super();
	}

	/**
	 * @param keyId
	 *            the key to use for decryption
	 * @param algorithmId
	 *            the decipher algorithm id to use
	 * @param message
	 *            the message to be decrypted
	 * @return the decipher request
	 */
	public RequestAPDU createDecipher(int keyId, int algorithmId, byte[] message) {
		// keyId and algorithmId go into P1 and P2, so each must fit in one byte. The message is
		// the command data.
		RequestAPDU apdu = new RequestAPDU(getCla(), INS, keyId,
				algorithmId, message, false);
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
		return JcopCmdDecipher.class;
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
		return "jcop decipher";
	}

}
