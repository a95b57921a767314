/*
 * Static helpers that read Starcos 3.2 file data through an IFileSystemApplication created from
 * the product for the given connection. getKFPC and isTransportPinActive first select the PIN's
 * directory, then read record 1 of the relative files EF_KFPC or EF_PWDD. getSerialNumber parses
 * EF_GDO as one BER element. isGuD parses the ATR file and compares its card manufacturer with
 * MANUFACTURER_GUD. Missing data gives a default result (-1, an empty array, or false) instead of
 * an exception.
 */
package de.obvara.security.smartcard.os.starcos.v32;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.dataobject.Atr;
import de.obvara.security.smartcard.iso.dataobject.PreIssuingData;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * A helper class for Starcos pki cards
 * 
 * 
 */
public class Starcos32Tools {

	/**
	 * Life cycle state values; isTransportPinActive compares the PWDD state byte with
	 * LCS_INITIALIZATION.
	 */
	public final static int LCS_CREATED = 1;

	public final static int LCS_INITIALIZATION = 3;

	public final static int LCS_ACTIVATED = 5;

	public final static int LCS_DEACTIVATED = 4;

	/**
	 * Relative file IDs resolve against the currently selected DF, so callers must select the
	 * PIN's directory first.
	 */
	public static final CardFilePath EF_KEYD = new CardFilePath("0013");

	public static final CardFilePath EF_PWDD = new CardFilePath("0015");

	public static final CardFilePath EF_KFPC = new CardFilePath("0016");

	/**
	 * Absolute path, independent of the current selection.
	 */
	public static final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	// DEG+D with an all capital D
	public static final byte[] MANUFACTURER_GUD = { 0x44, 0x45, 0x47, 0x2b,
			0x44 };

	/**
	 * Returns the byte at index 1 of record 1; for example, record {0x90, 0x03} gives 3.
	 */
	public static int getKFPC(ICardProduct product, ICardConnection connection,
			IPinInfo pinRef) throws CardApplicationException {
		IFileSystemApplication fileSystem = product
				.createCardApplication(connection,
						IFileSystemApplication.class);
		// Must come before readRecord so that the relative EF_KFPC is found in the PIN's
		// directory.
		fileSystem.selectDf(pinRef.getDirectory(), false);

		byte[] kfpcEntry = fileSystem.readRecord(EF_KFPC, 0x01);
		// A missing record or one shorter than two bytes yields -1.
		if ((kfpcEntry == null) || (kfpcEntry.length <= 1)) {
			return -1;
		}
		return kfpcEntry[1];
	}

	/**
	 * Retrieve and internal serial number of the card - if supported.
	 * 
	 * @param product
	 * @param connection
	 * @return The internal serial number of the card (value of the element
	 *         in EF.GDO).
	 * @throws CardApplicationException
	 */
	public static byte[] getSerialNumber(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		IFileSystemApplication fileSystem = product
				.createCardApplication(connection,
						IFileSystemApplication.class);
		try {
			// At least three bytes are needed: a tag, a length and one value byte.
			byte[] gdo = fileSystem.readBinaryCached(EF_GDO);
			if (gdo.length > 2) {
				TlvElement element = Iso7816BerElement.parseElement(gdo, 0,
						gdo.length);
				if (element != null) {
					return element.getValue();
				}
			}
		} catch (CardFileNotFoundException e) {
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
		// Empty when the file is missing, at most two bytes long, or not parsed into an element.
		return new byte[] {};
	}

	/**
	 * Check if we have a German Signature Gesetz card.
	 * <ul>
	 * <li>Look up the manufacturer of the card in EF_ATR
	 * <li>If the manufacturer is GUD, we asume the card is a Signature Gesetz
	 * card
	 * </ul>
	 * 
	 * @param connection
	 * @param fs
	 */
	public static boolean isGuD(ICardConnection connection,
			IFileSystemApplication fs) {

		try {
			CardFileSelector atrFile = new CardFileId("2f01");
			byte[] bytes = fs.readBinary(atrFile);
			Atr atrDo = new Atr(Iso7816BerElement.parseTemplate(bytes, 0,
					bytes.length));
			PreIssuingData pid = atrDo.getCardData().getPreIssuingData();
			pid.getChipManufacturer();
			byte[] cardManufacturer = pid.getCardManufacturer();
			// Exact byte comparison, so only the five bytes of MANUFACTURER_GUD match.
			if (!Arrays.equals(cardManufacturer, MANUFACTURER_GUD)) {
				return false;
			}
			return true;
		} catch (Exception e) {
		}
		// Any exception, such as a missing file or a parse failure, also ends here as false.
		return false;
	}

	public static boolean isTransportPinActive(ICardProduct product,
			ICardConnection connection, IPinInfo pinRef)
			throws CardApplicationException {
		IFileSystemApplication fileSystem = product
				.createCardApplication(connection,
						IFileSystemApplication.class);
		// Selects the PIN's directory so that the relative EF_PWDD resolves there.
		fileSystem.selectDf(pinRef.getDirectory(), false);

		try {
			byte[] pwddEntry = fileSystem.readRecord(EF_PWDD, 0x01);
			// Searches the record for the bytes 8A 01; the state byte follows them. For example,
			// {0x8A, 0x01, 0x03} gives index 0 and state 3.
			int index = ByteArrayTools.indexOf(pwddEntry, 0, pwddEntry.length,
					new byte[] { (byte) 0x8a, (byte) 0x01 }, 0, 2, 0);
			if (index == -1) {
				return false;
			}
			// Guards the case where 8A 01 ends the record with no state byte after it.
			if (index + 2 >= pwddEntry.length) {
				return false;
			}
			int liveCycleState = pwddEntry[index + 2];
			// Only the initialization state counts as an active transport PIN.
			if (liveCycleState != LCS_INITIALIZATION) {
				return false;
			}
			return true;
		} catch (CardFileNotFoundException e) {
		}
		// A missing EF_PWDD yields false; other exceptions still propagate to the caller.
		return false;
	}

}
