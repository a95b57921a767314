/*
 * Builds a readable card label from three sources: the serial number read through Starcos35Tools,
 * the prefix and type digits within it, and the QES PIN's security status evaluation counter. The
 * serial prefix selects a profession word, the digits after the prefix select the card type, and
 * the counter selects the signature mode.
 */
package de.obvara.security.smartcard.product.dgn.v050sc35;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v35.KeyDSeObject;
import de.obvara.security.smartcard.os.starcos.v35.Starcos35Tools;

public class CardStateApp extends AbstractCardStateApp {

	public CardStateApp() {
		super();
	}

	@Override
	public String getLabel() throws CardApplicationException {
		StringBuilder sb = new StringBuilder();
		String sn = getSerialNumber();
		// If no prefix matches, filter stays empty, none of the type tests below succeed, and the
		// label becomes "Service Card".
		String filter = "";
		if (sn.startsWith(CardProduct.PREFIX_ARZT)) {
			filter = sn.substring(CardProduct.PREFIX_ARZT.length());
			sb.append("Arzt ");
		} else if (sn.startsWith(CardProduct.PREFIX_PT)) {
			filter = sn.substring(CardProduct.PREFIX_PT.length());
			sb.append("Psychotherapeut ");
		} else if (sn.startsWith(CardProduct.PREFIX_ZA)) {
			filter = sn.substring(CardProduct.PREFIX_ZA.length());
			sb.append("Zahnarzt ");
		} else if (sn.startsWith(CardProduct.PREFIX_SERVICE)) {
			filter = sn.substring(CardProduct.PREFIX_SERVICE.length());
		}
		// For example, the serial "8027600108" followed by "15100…" yields "Arzt Heilberufsausweis
		// (DGN)".
		if (filter.startsWith("15100")) {
			sb.append("Heilberufsausweis (DGN)");
		} else if (filter.startsWith("1599")) {
			sb.append("TEST Heilberufsausweis (DGN)");
		} else if (filter.startsWith("16100")) {
			sb.append("Heilberufsausweis (medisign)");
		} else if (filter.startsWith("1699")) {
			sb.append("TEST Heilberufsausweis (medisign)");
		} else if (filter.startsWith("110")) {
			sb.append("dgnserviceCard 3.0");
		} else if (filter.startsWith("111")) {
			sb.append("dgnserviceCard 3.0");
		} else if (filter.startsWith("1999")) {
			sb.append("TEST dgnserviceCard");
		} else if (filter.startsWith("210")) {
			sb.append("medisignCard 2.0");
		} else if (filter.startsWith("211")) {
			sb.append("medisign ZOD Card 2.0");
		} else if (filter.startsWith("2990")) {
			sb.append("TEST medisignCard");
		} else if (filter.startsWith("2991")) {
			sb.append("TEST medisign ZOD Card");
		} else {
			sb.append("Service Card");
		}
		// Reading the counter talks to the card. Any failure is swallowed, so the label is
		// returned without a signature-mode suffix rather than failing.
		try {
			IPinInfo pin = getCardInfo().lookupPinInfo("PIN.CH.QES");
			int counter = Starcos35Tools
					.getSecurityStatusEvaluationCounter(getCardProduct(),
							getCardConnection(), pin, KeyDSeObject.CRT_AT);
			// A counter of -1 maps to mass signature. A value above 1 is appended as a count, so
			// 100 gives " Batchsignatur 100". A value of 0 or 1 maps to single signature.
			if (counter == -1) {
				sb.append(" Massensignatur");
			} else if (counter > 1) {
				sb.append(" Batchsignatur ");
				sb.append(counter);
			} else {
				sb.append(" Einzelsignatur");
			}
		} catch (Exception e) {
			// ignore
		}
		return sb.toString();
	}

	public String getSerialNumber() throws CardApplicationException {
		return Starcos35Tools.getSerialNumber(getCardProduct(),
				getCardConnection());
	}

}
