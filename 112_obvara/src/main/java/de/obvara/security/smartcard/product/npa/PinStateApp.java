/*
 * Determines a PIN's state in three ways. The QSig PIN is reported without any card access. The
 * eID PIN is queried with a command built from the card's first PACEInfo. Any other PIN is checked
 * by a verify command in its directory. The card's status words are then mapped to locked, active,
 * inactive, transport or unknown states.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateInactive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateNPAQSig;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tr3110.asn1.CryptographicMechanismReference;
import de.obvara.tr3110.asn1.PACEInfo;
import de.obvara.tr3110.asn1.PublicKeyReference;
import de.obvara.tr3110.asn1.SecurityInfos;
import de.obvara.tr3110.common.CommonTools;

import java.io.IOException;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;

public class PinStateApp extends AbstractPinStateApp {

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		if ("PIN.QSIG".equals(pinInfo.getId())) {
			// -1 stands in place of a retry count here, since no command is sent.
			return new PinStateNPAQSig(pinInfo, -1);
		} else if ("PIN.PIN".equals(pinInfo.getId())) {
			try {
				SecurityInfos securityInfos = CommonTools.getSecurityInfos(
						getCardProduct(), getCardConnection());
				List<PACEInfo> paceInfos = securityInfos.getPACEInfos();
				// Only the first PACEInfo's protocol is used; an empty list aborts with an
				// exception.
				if (paceInfos.isEmpty()) {
					throw new CardApplicationException("PACE not supported");
				}
				CryptographicMechanismReference asnCRM = CryptographicMechanismReference.FACTORY
						.createNew();
				asnCRM.setProtocol(paceInfos.get(0).getProtocol());
				PublicKeyReference asnPkr = PublicKeyReference.FACTORY
						.createNew();
				asnPkr.setReference(pinInfo.getReference());
				// The encoded mechanism reference and PIN reference are concatenated to form the
				// command data.
				byte[] data = ASN1Tools.toByteArray(new ASN1Encodable[] {
						asnCRM, asnPkr });
				RequestAPDU req = new RequestAPDU(0, 34, 193, 164, data, -1,
						false);
				req.setLabel("NPA get pin state");
				ResponseAPDU resp = transmit(req);
				int sw1 = resp.getSw1();
				int sw2 = resp.getSw2();
				// Example: sw1 99 and sw2 0xC2 (194) give counter 2 and an active state; sw2 0xC0
				// gives counter 0 and a locked state.
				if ((sw1 == 99) && ((sw2 & 0xF0) == 192)) {
					int counter = sw2 & 0xF;
					if (counter == 0) {
						return new PinStateLocked(pinInfo);
					}
					return new PinStateActive(pinInfo, counter);
				} else if ((sw1 == 98) && (sw2 == 131)) {
					return new PinStateInactive(pinInfo);
				} else if ((sw1 == 144) && (sw2 == 0)) {
					// A plain success status gives an active state with -1, so no count is known.
					return new PinStateActive(pinInfo, -1);
				}
				// Any other status word yields the unknown state rather than an exception.
				return new PinStateUnknown(pinInfo);
			} catch (IOException e) {
				// An IOException from reading the security infos or from encoding is wrapped into
				// the card exception.
				throw CardApplicationException.create(e);
			}
		}
		// Any CardApplicationException from the select or verify step is caught and ends in the
		// unknown state.
		try {
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
			ResponseAPDU resp = cmdVerify(pinInfo);
			int sw1 = resp.getSw1();
			int sw2 = resp.getSw2();
			if ((sw1 == 99) && ((sw2 & 0xF0) == 192)) {
				int counter = sw2 & 0xF;
				if (counter == 0) {
					return new PinStateLocked(pinInfo);
				}
				return new PinStateActive(pinInfo, counter);
			} else if ((sw1 == 105) && (sw2 == 133)) {
				return new PinStateTransport(pinInfo);
			}
		} catch (CardApplicationException e) {
		}
		return new PinStateUnknown(pinInfo);
	}
}
