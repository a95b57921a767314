/*
 * Reports D-Trust PIN states, but only detects transport state: a PIN counts as in transport when
 * the QES transport PIN is still active and either the card is a multicard or the PIN lives in
 * DF.QES. All other PINs are reported unknown, flagged by whether a resetting PIN exists. The
 * multicard flag is cached in initialize from the card product, which must be the D-Trust
 * CardProduct.
 */
package de.obvara.security.smartcard.product.dtrust.v20;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import jakarta.annotation.PostConstruct;

public class PinStateApp extends
		de.obvara.security.smartcard.os.cardos.PinStateApp {

	private boolean multicard;

	public PinStateApp() {
		super();
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		// Any exception from the lookup or the transport check is ignored, and the PIN then falls
		// through to the unknown state.
		try {
			//
			// is the QES transport PIN still active for this PIN ?
			//
			CardFileSelector fsDfQes = getCardInfo().lookupFileSelector("DF.QES");
			// On a multicard every PIN is tested against the QES transport PIN, not only PINs in
			// DF.QES.
			if ((multicard || (fsDfQes != null && fsDfQes.equals(pinInfo
					.getDirectory())))
					&& isQSigTransportPinActive()) {
				return new PinStateTransport(pinInfo);
			}
		} catch (Exception e) {
			// ignore and proceed
		}
		return new PinStateUnknown(pinInfo, pinInfo.getResettingPinInfo() != null);
	}

	@Override
	@PostConstruct
    public void initialize() throws CardApplicationException {
		super.initialize();
		// Casting assumes the D-Trust CardProduct; any other product fails here with a
		// ClassCastException.
		setMulticard(((CardProduct) getCardProduct()).isMulticard());
	}
	
	public boolean isMulticard() {
		return multicard;
	}

	public void setMulticard(boolean multicard) {
		this.multicard = multicard;
	}
}
