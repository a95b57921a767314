/*
 * Adds data read from a PKCS#15 structure on the connected card to the base card-info processing.
 * After the base step, process turns the card info's hex-encoded PKCS#15 and application names
 * into file selectors and loads the structure through the application factory and connection. When
 * a structure is found, it merges the structure's PIN infos into the card info, stores the
 * structure and adds its cardholder certificate infos. mergePinInfos keeps PKCS#15 PINs ahead of
 * card-info-only ones and leaves out PKCS#15 PINs marked hidden in either source.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CiCardInfo;
import de.obvara.security.smartcard.model.CiCardInfoBuilder;
import de.obvara.security.smartcard.model.ICardApplicationFactory;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.hex.HexTools;

import java.util.ArrayList;
import java.util.List;

public class CiCardInfoPkcs15Builder extends CiCardInfoBuilder {

	private final ICardApplicationFactory cardApplicationFactory;

	private final ICardConnection connection;

	public CiCardInfoPkcs15Builder(
			ICardApplicationFactory cardApplicationFactory,
			ICardConnection connection) {
		super();
		this.cardApplicationFactory = cardApplicationFactory;
		this.connection = connection;
	}

	public ICardApplicationFactory getCardApplicationFactory() {
		return cardApplicationFactory;
	}

	public ICardConnection getConnection() {
		return connection;
	}

	/**
	 * Finds the entry in infos that matches info, either by equal directory and equal reference
	 * number or by equal id. The first entry in list order that meets either test wins, the entry
	 * is cast to PinInfo, and null means no match.
	 */
	private PinInfo lookupPinInfo(List<IPinInfo> infos, IPinInfo info) {
		for (IPinInfo ci : infos) {
			if (ci.getDirectory().equals(info.getDirectory())
					&& ci.getReference() == info.getReference()) {
				return (PinInfo) ci;
			}
			if (ci.getId().equals(info.getId())) {
				return (PinInfo) ci;
			}
		}
		return null;
	}

	/*
	 * ensure visibility of all pin infos from cardinfo files.
	 */
	protected void mergePinInfos(CiCardInfo cardInfo, Pkcs15Structure pkcs15) {
		List<IPinInfo> merged = new ArrayList<>();
		List<IPinInfo> hidden = new ArrayList<>();
		for (PinInfo p15Info : pkcs15.getPinInfos()) {
			if (p15Info.isHidden()) {
				hidden.add(p15Info);
				continue;
			}

			PinInfo ciPinInfo = lookupPinInfo(cardInfo.basicGetPinInfos(),
					p15Info);
			if (ciPinInfo != null && ciPinInfo.isHidden()) {
				hidden.add(p15Info);
				continue;
			}

			merged.add(p15Info);

			configPinInfoLabel(cardInfo, p15Info, p15Info.getLabel());
		}
		// Card-info PINs with no counterpart among the merged ones are appended after the PKCS#15
		// PINs, so a PIN present in both keeps its PKCS#15 version.
		for (IPinInfo ciPinInfo : cardInfo.getPinInfos()) {
			PinInfo tempPinInfo = lookupPinInfo(merged, ciPinInfo);
			if (tempPinInfo == null) {
				merged.add(ciPinInfo);

				configPinInfoLabel(cardInfo, (PinInfo) ciPinInfo,
						ciPinInfo.getLabel());
			}
		}
		// ensure consistency regarding resetting pin info references
		for (IPinInfo p15Info : merged) {
			// A merged PIN must not point at a hidden PIN as its resetting PIN, so such links are
			// cleared.
			if (hidden.contains(p15Info.getResettingPinInfo())) {
				((PinInfo) p15Info).setResettingPinInfo(null);
			}
		}

		// The card info's own list is emptied and refilled in place rather than replaced.
		cardInfo.basicGetPinInfos().clear();
		cardInfo.basicGetPinInfos().addAll(merged);
	}

	@Override
	public void process(CiCardInfo cardInfo) throws ConfigurationException {
		super.process(cardInfo);

		// A missing name gives a null selector, which is passed on unchanged to getPkcs15.
		CardFileSelector pkcs15AID = (cardInfo.getPkcs15Name() == null) ? null
				: new CardFileName(HexTools.hexStringToBytes(cardInfo
						.getPkcs15Name()));
		CardFileSelector applicationAID = (cardInfo.getApplicationName() == null) ? null
				: new CardFileName(HexTools.hexStringToBytes(cardInfo
						.getApplicationName()));
		try {
			Pkcs15Structure pkcs15 = Pkcs15Structure.getPkcs15(
					getCardApplicationFactory(), connection, pkcs15AID,
					applicationAID);
			if (pkcs15 != null) {
				mergePinInfos(cardInfo, pkcs15);
				cardInfo.setPkcs15Structure(pkcs15);
				cardInfo.basicGetCardCertificateInfos().addAll(
						pkcs15.getCardHolderCertificateInfos());
			}
		} catch (CardApplicationException e) {
			// ignored, card info stays without PKCS#15 data
		}
	}
}
