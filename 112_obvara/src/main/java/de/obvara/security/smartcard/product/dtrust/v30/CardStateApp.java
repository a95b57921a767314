package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v34.Starcos34Tools;
import de.obvara.security.smartcard.pkcs15.CardInfo;
import de.obvara.security.smartcard.pkcs15.PKCS15Tools;
import de.obvara.tools.hex.HexTools;

/**
 * Application to provide the card state.
 *
 * This application is used to succinctly describe the current card state by
 * accessing the respective card product.
 *
 */
public class CardStateApp extends AbstractCardStateApp {

	@Override
	public String getLabel() throws CardApplicationException {
		// The file system is fetched before the try block, so a failure there propagates instead
		// of falling back to the default label.
		IFileSystemApplication fs = getFileSystem();
		try {
			CardFileSelector fsEfToken = getCardInfo().lookupFileSelector("EF.TOKEN");
			if (fsEfToken != null) {
				CardInfo cardInfo = PKCS15Tools.getTokenInfo(fs, fsEfToken);
				if (cardInfo != null) {
					String label = cardInfo.getLabel();
					// Drops the last character of the token label; an empty label throws here and
					// ends in the default label below.
					label = label.substring(0, label.length() - 1);
					return label;
				}
			}
		} catch (Exception e) {
			// any problem reading the token info falls back to the default label
		}
		return super.getLabel();
	}

	/**
	 * Return the serial number as hexadecimal representation.
	 *
	 * @return The serial number as hex coded String.
	 *
	 * @throws CardApplicationException
	 */
	public String getSerialNumber() throws CardApplicationException {
		byte[] data = Starcos34Tools.getSerialNumber(getCardProduct(), getCardConnection());
		// An empty serial number is reported as "00" rather than an empty string.
		if (data.length > 0) {
			return HexTools.bytesToHexString(data);
		}
		return "00";
	}

}
