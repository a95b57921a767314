/*
 * Builds the Card OS INCREASE command (CLA 0x80, INS 0x32), which carries a one-byte amount and an
 * optional short file id in P2.
 */
package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;

public class CmdIncrease extends AbstractCmd {

	public static final int CLA = 0x80;

	public static final int INS = 0x32;
	
	public RequestAPDU create(int fileShort, int addValue) {
		byte p1 = 0x00;
		if (fileShort != 0) {
			// A nonzero short file id fills the top five bits of P2, so 3 becomes 0x18; the label
			// shows this shifted value.
			fileShort = (fileShort << 3) & 0xff;
		}
		int p2 = fileShort;
		byte[] data = new byte[1];
		// Only the low byte of the amount is sent, so 257 becomes 0x01.
		data[0] = (byte)(addValue & 0xff);
		RequestAPDU request = new RequestAPDU(getCla(), getIns(), p1, p2,
				data, false);
		request.setLabel(getLabel() + " file " + fileShort + " by " + addValue);
		return request;
	}

	@Override
	public int getCla() {
		return CLA;
	}

	@Override
	public Class getCommandType() {
		return CmdIncrease.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "increase";
	}

}
