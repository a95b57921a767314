/*
 * Opens a PACE channel with a PIN, falling back first to the CAN and then to a PUK-driven reset of
 * that PIN before retrying.
 */
package de.obvara.security.smartcard.product.dtrust.v5x;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.function.Throwing;
import de.obvara.tr3110.pace.PaceTools;

public class DTrust5Tools {

	/**
	 * Makes up to three attempts, in order: PACE with pinInfo directly; the CAN, then pinInfo; the
	 * PUK, then resetter, then pinInfo. Exceptions from the first two attempts are swallowed, but
	 * those from the third are thrown.
	 */
	public static void establishPaceChannel(ICardConnection connection, CardFileSelector targetDir, IPinInfo pinInfo,
			byte[] pinBytes, IPinInfo canInfo, IPinInfo pukInfo,
			Throwing.Specific.Consumer<IPinInfo, CardApplicationException> resetter) throws CardApplicationException {
		try {
			PaceTools.establishPaceChannel(connection, null, pinInfo, pinBytes, null, null);
			return;
		} catch (Exception e) {
		}
		try {
			if (canInfo != null) {
				// This step is skipped when canInfo is the same object as pinInfo, because the
				// first attempt already used that PIN.
				if (pinInfo != canInfo) {
					PaceTools.establishPaceChannel(connection, null, canInfo, null, null, null);
					// try again after caninfo
					PaceTools.establishPaceChannel(connection, null, pinInfo, pinBytes, null, null);
					return;
				}
			}
		} catch (Exception e) {
		}
		if (pukInfo != null) {
			PaceTools.establishPaceChannel(connection, null, pukInfo, null, null, null);
			resetter.accept(pinInfo);
			// try again after reset
			PaceTools.establishPaceChannel(connection, null, pinInfo, pinBytes, null, null);
		}
	}

	/**
	 * PIN.@04 serves as the PUK for the reset fallback.
	 */
	public static IPinInfo getPinInfoPUK(ICardProduct cardProduct) {
		return cardProduct.getCardInfo().lookupPinInfo("PIN.@04"); //$NON-NLS-1$
	}

}
