package de.obvara.security.smartcard.product.yubico;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;

/**
 * The read object command is used to read an object on Yubikey cards.
 *
 */
public class CmdReadObject extends AbstractCmd {

	/**
	 * The class operation code
	 */
	public static final int CLA = 0x80;

	public static final int INS = 0xb0;

	@Override
	public int getCla() {
		return CLA;
	}

	@Override
	public Class<?> getCommandType() {
		return CmdReadObject.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "read object"; //$NON-NLS-1$
	}

	/**
	 * The offset is split over P1 (high byte) and P2 (low byte), so only offsets up to 0xffff can
	 * be addressed; 300 gives P1 1 and P2 0x2c.
	 */
	public RequestAPDU readObject(int offset) {
		int p1 = (offset & 0xff00) >> 8;
		int p2 = offset & 0xff;
		// Le is 0, asking the card for as many bytes as it will return from this offset.
		RequestAPDU request = new RequestAPDU(CLA, INS, p1, p2, 0, false);
		request.setLabel(getLabel() + " offset " + offset);
		return request;
	}
}
