package de.obvara.security.smartcard.os.starcos.v35;

import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ArrayIterator;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.IOException;
import java.util.Iterator;

public class Starcos35Tools {

	public static final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	public static final CardFilePath EF_KEYD = new CardFilePath("0013");

	/**
	 * Get an iterator over the KeyD objects.
	 * 
	 * @param card
	 * @param cardConnection
	 * @return An iterator over the parsed records of EF_KEYD
	 * @throws CardApplicationException
	 */
	public static Iterator<KeyDObject> getKeyDObjects(ICardProduct card, ICardConnection cardConnection)
			throws CardApplicationException {
		IFileSystemApplication fileSystem = card.createCardApplication(cardConnection,
				IFileSystemApplication.class);
		// This is an uncached read of all records, relative to the currently selected DF.
		byte[][] keydRecords = fileSystem.readRecords(EF_KEYD, -1);
		return new ConversionIterator<byte[], KeyDObject>(new ArrayIterator(keydRecords)) {
			@Override
			protected KeyDObject createTargetObject(byte[] bytes) {
				try {
					TlvTemplate template = Iso7816BerElement.parseTemplate(bytes, 0, bytes.length);
					return new KeyDObject(template);
				} catch (IOException e) {
					// Parsing happens per record during iteration. A malformed record throws
					// IllegalArgumentException from next(), not from this method.
					throw new IllegalArgumentException(e);
				}
			}
		};
	}

	/**
	 * The LCS state of the private key associated with this pin.
	 * 
	 * @param card
	 * @param cardConnection
	 * @param pinInfo
	 * @return The LCS state of the associated key (KeyDObject.LCS_*)
	 */
	public static int getLifeCycleState(ICardProduct card, ICardConnection cardConnection, IPinInfo pinInfo) {
		try {
			IFileSystemApplication fileSystem = card.createCardApplication(cardConnection,
					IFileSystemApplication.class);
			// The DF must be selected before reading, because EF_KEYD is relative to it.
			fileSystem.selectDf(pinInfo.getDirectory(), false);
			Iterator<KeyDObject> it = getKeyDObjects(card, cardConnection);
			while (it.hasNext()) {
				KeyDObject keydObject = it.next();
				int keyReference = keydObject.getReferenceId();
				// Both sides are masked to 7 bits, like the comparison in
				// getSecurityStatusEvaluationCounter.
				if ((keyReference & 0x7f) != (pinInfo.getReference() & 0x7f)) {
					continue;
				}
				return keydObject.getLifeCycleState();
			}
			// No match, or any error including a parse failure, reports activated.
			return KeyDObject.LCS_ACTIVATED;
		} catch (Exception e) {
			return KeyDObject.LCS_ACTIVATED;
		}
	}

	/**
	 * The current status value of the security status evaluation counter associated with an AuT
	 * (Authentication Template) inside the CD (Card Descriptor) object belonging to private key IF
	 * (Information File) of KD (Key Descriptor) associated with this pin.
	 * 
	 * @param card
	 * @param cardConnection
	 * @param pinInfo
	 * @param crt
	 *            One of KeyDSeObject.CRT_*.
	 * @return The number of failed evaluations for this particular CRT.
	 */
	public static int getSecurityStatusEvaluationCounter(ICardProduct card, ICardConnection cardConnection,
			IPinInfo pinInfo, int crt) {
		try {
			IFileSystemApplication fileSystem = card.createCardApplication(cardConnection,
					IFileSystemApplication.class);
			fileSystem.selectDf(pinInfo.getDirectory(), false);
			Iterator<KeyDObject> it = Starcos35Tools.getKeyDObjects(card, cardConnection);
			while (it.hasNext()) {
				KeyDObject keydObject = it.next();
				int keyReference = keydObject.getReferenceId();
				// Both sides are masked to 7 bits, so 0x81 and 0x01 are treated as the same key.
				if ((keyReference & 0x7f) != (pinInfo.getReference() & 0x7f)) {
					continue;
				}
				// Only the environment with reference 0 is checked. An environment without a
				// reference element also counts as 0.
				KeyDSeObject seObject = keydObject.getSecurityEnvironment(0);
				if (seObject == null) {
					// Returns 1 for no environment, no matching key, and any error. A missing CRT
					// or counter inside an environment instead gives -1.
					return 1;
				}
				return seObject.getSecurityStatusEvaluationCounter(crt);
			}
			return 1;
		} catch (Exception e) {
			return 1;
		}
	}

	public static String getSerialNumber(ICardProduct card, ICardConnection cardConnection)
			throws CardApplicationException {
		IFileSystemApplication fileSystem = card.createCardApplication(cardConnection,
				IFileSystemApplication.class);
		try {
			byte[] gdo = fileSystem.readBinaryCached(EF_GDO);
			// A GDO of 2 bytes or fewer cannot hold a tag, a length and a value, so "00" is
			// returned.
			if (gdo.length <= 2) {
				return "00";
			}
			TlvElement element = Iso7816BerElement.parseElement(gdo, 0, gdo.length);
			if (element == null) {
				return "00";
			}
			// The value of the first TLV element is rendered as a hex string, e.g. bytes 12 AB
			// give "12AB".
			return HexTools.bytesToHexString(element.getValue());
		} catch (CardFileNotFoundException e) {
			// A card without a GDO file gives "00", while other I/O failures are propagated.
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	private Starcos35Tools() {
		super();
	}

}
