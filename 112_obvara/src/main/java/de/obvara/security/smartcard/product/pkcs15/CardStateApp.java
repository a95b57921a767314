/*
 * Reports card state for a PKCS#15 card by reading issuer, label, manufacturer and serial number
 * from the token info of the PKCS#15 structure held by the card product. When the token info has
 * no serial number, getSerialNumber falls back to getGDOSerialNumber, which reads the EF_GDO file
 * through the cached file system and hex-encodes the value of its first BER-TLV element.
 * getCardProduct narrows the inherited product to Pkcs15CardProduct, so every getter here depends
 * on being attached to that product type.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.CardInfo;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

/**
 * A special implementation using the PKCS#15 specific information from the
 * {@link ICardProduct}.
 * 
 */
public class CardStateApp extends AbstractCardStateApp {
	/**
	 * Path of the file read for the fallback serial number.
	 */
	private static final CardFilePath EF_GDO = new CardFilePath(
			":3F00:2F02");

	/**
	 * The cast throws ClassCastException if the attached product is not a Pkcs15CardProduct.
	 */
	@Override
	public Pkcs15CardProduct getCardProduct() {
		return (Pkcs15CardProduct) super.getCardProduct();
	}

	/**
	 * Returns "00" when the file is missing, too short or unparsable; any other IOException is
	 * wrapped in a CardApplicationException.
	 */
	public String getGDOSerialNumber() throws CardApplicationException {
		try {
			byte[] data = getFileSystem().readBinaryCached(EF_GDO);
			// Data of two bytes or fewer is too short to carry value bytes after a tag and a
			// length.
			if (data.length <= 2) {
				return "00";
			}
			// Only the element starting at offset 0 is parsed; any bytes after it are ignored.
			TlvElement applElement = Iso7816BerElement.parseElement(data, 0,
					data.length);
			if (applElement == null) {
				return "00";
			}
			byte[] value = applElement.getValue();
			// Each value byte becomes two hex digits, so a 5-byte value yields a 10-character
			// string.
			return HexTools.bytesToHexString(value);
		} catch (CardFileNotFoundException e) {
			// A missing file is treated the same as an empty one.
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	/**
	 * An issuer that StringTools.isEmpty rejects is returned as the empty string.
	 */
	public String getIssuer() throws CardApplicationException {
		Pkcs15Structure pkcs15Structure = getCardProduct().getPkcs15Structure();
		CardInfo tokenInfo = pkcs15Structure.getP15TokenInfo();
		String s = tokenInfo.getIssuer();
		if (StringTools.isEmpty(s)) {
			return "";
		} else {
			return s;
		}
	}

	/**
	 * Unlike issuer and manufacturer, the label is returned as stored.
	 */
	@Override
	public String getLabel() throws CardApplicationException {
		Pkcs15Structure pkcs15Structure = getCardProduct().getPkcs15Structure();
		CardInfo tokenInfo = pkcs15Structure.getP15TokenInfo();
		return tokenInfo.getLabel();
	}

	public String getManufacturer() throws CardApplicationException {
		Pkcs15Structure pkcs15Structure = getCardProduct().getPkcs15Structure();
		CardInfo tokenInfo = pkcs15Structure.getP15TokenInfo();
		String s = tokenInfo.getManufacturerID();
		if (StringTools.isEmpty(s)) {
			return "";
		} else {
			return s;
		}
	}

	/**
	 * Prefers the token info serial number, so the "00" fallback appears only when both sources
	 * are empty.
	 */
	public String getSerialNumber() throws CardApplicationException {
		Pkcs15Structure pkcs15Structure = getCardProduct().getPkcs15Structure();
		CardInfo tokenInfo = pkcs15Structure.getP15TokenInfo();
		String serialNumber;

		serialNumber = tokenInfo.getSerialNumber();
		if (StringTools.isEmpty(serialNumber)) {
			serialNumber = getGDOSerialNumber();
		}
		return serialNumber;
	}

}
