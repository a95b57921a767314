/*
 * Holds the g2 gematik PIN status request, with class byte 0x80 and instruction 0x20; the g2 card
 * profile registers it, and a command set finds it by the type this class returns.
 */
package de.obvara.security.smartcard.os.gematik.g2;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;

public class GematikGetPinStatus extends AbstractCmd {

	public static final int CLA = 0x80;
	public static final int INS = 0x20;

	public GematikGetPinStatus() {
		super();
	}

	/**
	 * The request uses 0x00 and the reference as the remaining header values, and its label adds
	 * the reference, so ref 3 gives the label "gematik get pin status ref 3".
	 */
	public RequestAPDU create(int ref) {
		RequestAPDU apdu = new RequestAPDU(getCla(), getIns(), 0x00, ref);
		apdu.setLabel(getLabel() + " ref " + ref);
		return apdu;
	}

	/**
	 * 
	 * 
	 * @see de.obvara.security.smartcard.model.cmd.AbstractCmd#getCla()
	 */
	@Override
	public int getCla() {
		return CLA;
	}

	/**
	 * 
	 * 
	 * @see de.obvara.security.smartcard.model.cmd.AbstractCmd#getCommandType()
	 */
	@Override
	public Class getCommandType() {
		return GematikGetPinStatus.class;
	}

	/**
	 * 
	 * 
	 * @see de.obvara.security.smartcard.model.cmd.AbstractCmd#getIns()
	 */
	@Override
	public int getIns() {
		return INS;
	}

	/**
	 * 
	 * 
	 * @see de.obvara.security.smartcard.model.cmd.AbstractCmd#getLabel()
	 */
	@Override
	public String getLabel() {
		return "gematik get pin status"; 
	}

}
