/*
 * Card state application for these sign cards. The serial number is read through Starcos32Tools
 * and hex-encoded. The qualified signature restriction is fetched from the card product once
 * during initialization and kept in a field with a getter and setter.
 */
package de.obvara.security.smartcard.product.bnotk.v10;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;
import de.obvara.tools.hex.HexTools;

import jakarta.annotation.PostConstruct;

/**
 * State model for sign cards
 * 
 */
public class CardStateApp extends AbstractCardStateApp {

	private int qSigRestriction;

	public int getqSigRestriction() {
		return qSigRestriction;
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		byte[] serial = Starcos32Tools.getSerialNumber(getCardProduct(),
				getCardConnection());
		// An empty serial number yields "00" rather than an empty string.
		if (serial.length > 0) {
			return HexTools.bytesToHexString(serial);
		}
		return "00";
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// Fetched after super.initialize() and stored, so later calls to getqSigRestriction do not
		// contact the card again.
		qSigRestriction = getCardProduct().getQSigRestriction(
				getCardConnection());
	}

	public void setqSigRestriction(int qSigRestriction) {
		this.qSigRestriction = qSigRestriction;
	}

}
