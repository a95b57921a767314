package de.obvara.security.smartcard.product.dgn.v050sc32;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.common.StarcosTools;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTools;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A card from the German DGN with implementation version "v0.5 sc3.2".
 */
public class CardProduct extends CiCardProduct {

	private static final byte[] ImageIdDGNStarcos3_2_SSEC_1 = HexTools
			.hexStringToBytes("01032308");

	private static final byte[] ImageIdDGNStarcos3_2_SSEC_254 = HexTools
			.hexStringToBytes("01032309");

	/**
	 * Accepts the card only if its image id matches one of the supported SSEC
	 * variants.
	 */
	@Override
	public boolean accept(ICardProductFactory factory, ICardConnection card)
			throws CardApplicationException {
		// The image id check runs before the generic check, so cards of another image are rejected
		// without further card access.
		if (!checkImageId(card, ImageIdDGNStarcos3_2_SSEC_1,
				ImageIdDGNStarcos3_2_SSEC_254)) {
			return false;
		}
		return super.accept(factory, card);
	}

	/**
	 * Checks the image id of the starcos card via the mf protocol data object.
	 * 
	 * @param card
	 * @param imageId
	 *            array of accepted image ids
	 * @return true if the image id of the card matches any of the image ids
	 *         specified in the array {@code imageId} or if the protocol data
	 *         holds no image id.
	 */
	protected boolean checkImageId(ICardConnection card, byte[]... imageId) {
		try {
			// Any failure while reading or parsing the protocol data rejects the card through the
			// catch below.
			byte[] privateDataObject = StarcosTools.getProtocolData(card);
			Iterator<TlvElement> tlvPdoIt = Iso7816BerElement.parseTemplate(
					privateDataObject, 0, privateDataObject.length).iterator();
			while (tlvPdoIt.hasNext()) {
				TlvElement tlvPdoChild = tlvPdoIt.next();
				if (tlvPdoChild.getIdentifier() == 0x9f68) {
					byte[] data = tlvPdoChild.getValue();
					// The value must hold at least 20 bytes; the image id is the 4 bytes at
					// offsets 8 to 11.
					if (data.length < 20)
						return false;
					byte[] tempId = new byte[4];
					System.arraycopy(data, 8, tempId, 0, tempId.length);
					for (byte[] currentId : imageId) {
						if (Arrays.equals(tempId, currentId))
							return true;
					}
					// Only the first 0x9f68 element is examined; a mismatch there rejects the card
					// even if later elements exist.
					return false;
				}
			}
			// Protocol data without a 0x9f68 element is accepted, as the javadoc states.
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Never throws for missing data; any failure yields a restriction of 1.
	 */
	@Override
	protected int createQSigRestriction(ICardConnection card)
			throws CardApplicationException {
		int restriction = 1; // default for unknown cards
		try {
			restriction = readRestrictionFromEfPwdd(card, 0);
		} catch (Exception e) {
			// return default
		}
		return restriction;
	}

	/**
	 * Reads record 1 of EF.PWDD; the caller must have selected AID_QES first.
	 */
	protected byte[] getPwddObject(ICardConnection card)
			throws CardApplicationException {
		IFileSystemApplication fileSystem = createCardApplication(
				card, IFileSystemApplication.class);

		return fileSystem.readRecord(getCardInfo().lookupFileSelector(
				"AID_QES/EF.PWDD"), 1);
	}
	/**
	 * Looks in the 0x7b PinInfo templates for the 0x80 entry equal to se, then returns the first
	 * 0x9f22 value after it. A value of 0xff means no limit and becomes Integer.MAX_VALUE.
	 */
	protected int readRestrictionFromEfPwdd(ICardConnection card, int se) {
		try {
			IFileSystemApplication fileSystem = createCardApplication(
					card, IFileSystemApplication.class);
	
			fileSystem.selectDf(getCardInfo().lookupFileSelector("AID_QES"), false);
			byte[] pwddObject = getPwddObject(card);
				TlvTemplate tlvPwdd = Iso7816BerElement
					.parseTemplate(pwddObject, 0, pwddObject.length);
				Iterator<TlvElement> tlvPwddIt = tlvPwdd.iterator();
			while (tlvPwddIt.hasNext()) {
				TlvElement tlvPwddChild = tlvPwddIt.next();
				if (tlvPwddChild.getIdentifier() == 0x7b) {
						// this is our PinInfo...
					Iterator<TlvElement> tlvSeIt = tlvPwddChild.getTemplate().iterator();
					while (tlvSeIt.hasNext()) {
						TlvElement tlvSeChild = tlvSeIt.next();
						if (tlvSeChild.getIdentifier() == 0x80 && TlvTools.asInt(tlvSeChild) == se) {
							// found our se - let's try to read the data...
							while (tlvSeIt.hasNext()) {
								tlvSeChild = tlvSeIt.next();
								if (tlvSeChild.getIdentifier() == 0x9f22) {
									int restriction = TlvTools.asUnsignedInt(tlvSeChild);
									return (restriction == 0xff) ? Integer.MAX_VALUE : restriction;
								}
							}
							// After the matching se, searching stops within this template even if
							// no 0x9f22 follows.
							break;
						}
					}
				}
			}
			return 1; // data unavailable - default to 1
		} catch (Exception e) {
			return 1; // data unavailable - default to 1
		}
	}
}
