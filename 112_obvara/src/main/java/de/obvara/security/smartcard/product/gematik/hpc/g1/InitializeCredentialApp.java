/*
 * Adapts the generic credential initialization for HPC G1 cards by reading the PIN state before
 * the transport PIN is used. Both overrides query EGKTools.getPinState with the current file
 * system, transmitter and PIN info. Status words 25284 and 25295 set the codec's new-PIN insertion
 * offset to 8 and make the static transport PIN an empty array.
 */
package de.obvara.security.smartcard.product.gematik.hpc.g1;

import de.obvara.security.smartcard.app.common.AbstractInitializeCredentialApp;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.gematik.g1.EGKTools;

public class InitializeCredentialApp extends AbstractInitializeCredentialApp {

	public InitializeCredentialApp() {
		super();
	}

	@Override
	protected CommonPinCodec getTransportPinCodec() throws CardApplicationException {
		CommonPinCodec modifiedPinCodec = super.getTransportPinCodec();
		// Without PIN info, no state query is sent and the base codec is returned unchanged.
		if (getPinInfo() != null) {
			ResponseAPDU response = EGKTools.getPinState(getFileSystem(), 
					getCardTransmitter(), getPinInfo());
			if (response.getSw() == 25284) {
				modifiedPinCodec.setInsertionOffsetNew(8);
			}
			if (response.getSw() == 25295) {
				modifiedPinCodec.setInsertionOffsetNew(8);
			}
		}
		return modifiedPinCodec;
	}

	@Override
	protected char[] getTransportPinStatic() throws CardApplicationException {
		// Null PIN info yields a null transport PIN instead of the inherited value.
		if (getPinInfo() == null) {
			return null;
		}
		// Sends its own PIN state query, separate from the one in getTransportPinCodec.
		ResponseAPDU response = EGKTools.getPinState(getFileSystem(), 
				getCardTransmitter(), getPinInfo());
		if (response.getSw() == 25284) {
			return new char[] {};
		}
		if (response.getSw() == 25295) {
			return new char[] {};
		}
		// Any other status word falls back to the inherited static transport PIN.
		return super.getTransportPinStatic();
	}
}
