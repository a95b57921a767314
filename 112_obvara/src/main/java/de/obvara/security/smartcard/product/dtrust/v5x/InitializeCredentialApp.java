/*
 * Sets a PIN from its transport state after opening a PACE channel. The channel uses a transport
 * PIN mapped from the target PIN, and DTrust5Tools supplies the CAN and PUK-reset fallbacks.
 */
package de.obvara.security.smartcard.product.dtrust.v5x;

import de.obvara.security.smartcard.app.common.AbstractInitializeCredentialApp;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tr3110.pace.PaceTools;

import java.security.GeneralSecurityException;

public class InitializeCredentialApp extends AbstractInitializeCredentialApp {

	@Override
	protected void basicInitializeCredentialLiteral(Secret pTransportPin, Secret pNewPin)
			throws CardApplicationException {
		byte[] pinBytes;
		try {
			// The transport PIN's bytes feed the PACE attempt; a GeneralSecurityException raised
			// while extracting them is rethrown as CardApplicationException.
			pinBytes = CryptoTools.getBytes(pTransportPin);
		} catch (GeneralSecurityException e) {
			throw CardApplicationException.create(e);
		}
		establishPaceChannel(pinBytes);
		// do the standard
		super.basicInitializeCredentialLiteral(pTransportPin, pNewPin);
	}

	@Override
	protected void basicInitializeCredentialSpe() throws CardApplicationException {
		// The SPE path has no PIN bytes, so PACE receives null.
		establishPaceChannel(null);
		// do the standard
		super.basicInitializeCredentialSpe();
	}

	protected void establishPaceChannel(byte[] pinBytes) throws CardApplicationException {
		DTrust5Tools.establishPaceChannel(getCardConnection(), getAuthenticationPath(), getPinInfoPace(), pinBytes,
				getPinInfoCAN(), DTrust5Tools.getPinInfoPUK(getCardProduct()), (pinInfo) -> {
					cmdResetRetryCounter(pinInfo);
				});
	}

	/**
	 * Maps the current PIN by object identity: PIN.@11 gives PIN.T.AUT, PIN.@07 gives PIN.T, and
	 * any other PIN gives null.
	 */
	protected IPinInfo getPinInfoPace() {
		IPinInfo pinInfo = getCardProduct().getCardInfo().lookupPinInfo("PIN.@11"); //$NON-NLS-1$
		if (getPinInfo() == pinInfo) {
			return getCardProduct().getCardInfo().lookupPinInfo("PIN.T.AUT"); //$NON-NLS-1$
		}
		pinInfo = getCardProduct().getCardInfo().lookupPinInfo("PIN.@07"); //$NON-NLS-1$
		if (getPinInfo() == pinInfo) {
			return getCardProduct().getCardInfo().lookupPinInfo("PIN.T"); //$NON-NLS-1$
		}
		return null;
	}

	public boolean isEnterCurrentPin() {
		return false;
	}

	@Override
	public boolean isSupportedSPE() {
		try {
			return super.isSupportedSPE() && !PaceTools.getPaceApplication(getCardConnection()).isNative();
		} catch (CardApplicationException e) {
			return false;
		}
	}

}
