/*
 * Builds the APDU that asks the card to generate a key pair of a given bit length. The length is
 * sent as a two-byte big-endian body with P1 and P2 both 0.
 */
package de.obvara.security.smartcard.product.yubico;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;

/**
 * The generate key pair command is used to generate a key pair on Yubikey
 * cards.
 *
 */
public class CmdGenerateKeyPair extends AbstractCmd {

	/**
	 * The class operation code
	 */
	public static final int CLA = 0x80;

	public static final int INS = 0x46;

	@Override
	public int getCla() {
		return CLA;
	}

	@Override
	public Class<?> getCommandType() {
		return CmdGenerateKeyPair.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "generate key pair"; //$NON-NLS-1$
	}

	public RequestAPDU generateKeyPair(int bitLength) {
		int dataLength = 2;
		byte[] data = new byte[dataLength];
		// Only the low 16 bits of bitLength reach the card: 2048 = 0x0800 gives data {0x08, 0x00},
		// while 65536 would give {0x00, 0x00}.
		int lengthHigh = (bitLength & 0xff00) >> 8;
		int lengthLow = (bitLength & 0xff);
		data[0] = (byte) lengthHigh;
		data[1] = (byte) lengthLow;
		RequestAPDU request = new RequestAPDU(CLA, INS, 0, 0, data, false);
		request.setLabel(getLabel() + " bit size " + bitLength);
		return request;
	}
}
