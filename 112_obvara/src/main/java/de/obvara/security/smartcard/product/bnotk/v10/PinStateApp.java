/*
 * Derives the PIN state for these sign cards in three stages. If the PIN's directory cannot be
 * selected, the PIN counts as not available. Next, the key description record at the keyd_index
 * property is read from EF 0013, and a life cycle status byte of 0x23 marks transport state.
 * Otherwise the status words of a verify command decide among locked, inactive, active with a
 * retry counter, and unknown.
 */
package de.obvara.security.smartcard.product.bnotk.v10;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateInactive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateNotAvailable;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

/**
 * PinState model for sign cards
 * 
 */
public class PinStateApp extends AbstractPinStateApp {

	static public final CardFilePath EF_KEYD = new CardFilePath("0013");

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		// Very specific to bnotk cards.
		try {
			// Any exception here, not only a card error, is treated as a missing DF.
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			// if DF not available, pin is not available
			return new PinStateNotAvailable(pinInfo);
		}
		// additional check for bnotk transport status
		try {
			// A missing or non-numeric keyd_index makes parseInt throw; the catch below swallows
			// it, so the verify check still runs.
			int index = Integer.parseInt(pinInfo.lookupProperty("keyd_index"));
			byte[] bytes = getFileSystem().readRecord(EF_KEYD, index);
			if (bytes != null) {
				TlvTemplate template = Iso7816BerElement.parseTemplate(bytes, 0,
						bytes.length);
				// Only the first value byte of the 0x8A element is compared; an empty value falls
				// through to verify.
				TlvElement lcs = template.getElementTagged(0x8A);
				if (lcs != null) {
					byte[] content = lcs.getValue();
					if (content != null && content.length > 0) {
						if (content[0] == 0x23) {
							return new PinStateTransport(pinInfo);
						}
					}
				}
			}
		} catch (Exception e) {
			// fall back to the verification status below
		}
		// derive the pin state from the verify status words
		ResponseAPDU resp = cmdVerify(pinInfo);
		int sw1 = resp.getSw1();
		int sw2 = resp.getSw2();
		// 6983 and 6984 are the ISO 7816 status words for a blocked authentication method and
		// invalidated reference data, mapped to locked and inactive.
		if (sw1 == 0x69 && sw2 == 0x83) {
			return new PinStateLocked(pinInfo);
		} else if (sw1 == 0x69 && sw2 == 0x84) {
			return new PinStateInactive(pinInfo);
		} else if (sw1 == 0x63 && (0xF0 & sw2) == 0xC0) {
			int counter = 0xF & sw2;
			if (counter == 0) {
				return new PinStateLocked(pinInfo);
			} else {
				return new PinStateActive(pinInfo, counter);
			}
		}
		// Any other pair, including 9000 from a successful verify, ends up here as unknown.
		return new PinStateUnknown(pinInfo);
	}

}
