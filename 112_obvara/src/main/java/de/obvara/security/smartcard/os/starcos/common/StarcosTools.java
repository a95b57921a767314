package de.obvara.security.smartcard.os.starcos.common;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;

import java.util.Arrays;

/**
 * A helper class for Starcos pki cards
 * 
 * 
 */
public final class StarcosTools {

	/***************************************************************************
	 * GETCHALLENGE
	 **************************************************************************/

	public static RequestAPDU createGetChallenge() {
		// Asks for 16 challenge bytes.
		RequestAPDU request = new RequestAPDU(0x00, 0x84, 0, 0, 16, false);
		request.setLabel("get challenge");
		return request;
	}

	/***************************************************************************
	 * GETPROTOCOLDATA
	 **************************************************************************/

	public static RequestAPDU createGetProtocolData(int id) {
		// The 16-bit tag is split over P1 and P2, so 0x9F6C gives P1 0x9F and P2 0x6C.
		RequestAPDU request = new RequestAPDU(0xA0, 0xCA, id >>> 8 & 0xFF,
				id & 0xFF, 0, false);
		request.setLabel("get protocol data");
		return request;
	}

	/**
	 * Returns the response data without checking the status word.
	 */
	public static byte[] getChallenge(ICardConnection connection)
			throws CardException {
		RequestAPDU request = createGetChallenge();
		ResponseAPDU response = connection.transmit(request);
		return response.getData();
	}

	public static byte[] getChipSerial(ICardConnection connection)
			throws CardException {
		RequestAPDU request = createGetProtocolData(0x9F6C);
		ResponseAPDU response = connection.transmit(request);
		return response.getData();
	}

	public static byte[] getImageID(ICardConnection connection)
			throws CardException {
		RequestAPDU request = createGetProtocolData(0x9F67);
		ResponseAPDU response = connection.transmit(request);
		return response.getData();
	}

	public static byte[] getProtocolData(ICardConnection connection)
			throws CardException {
		RequestAPDU request = createGetProtocolData(0xDF20);
		ResponseAPDU response = connection.transmit(request);
		return response.getData();
	}

	/**
	 * Utility method to check the card application type based upon the image ID
	 * (GETPROTOCOLDATA TAG '9F67').
	 * 
	 * @param connection
	 *            The card connection
	 * @param imageId
	 *            The patterns to compare the image IDs with
	 * @return <code>true</code> if the first four bytes of the card image ID
	 *         equal one of the pattern values.
	 */
	public static boolean matchImageId(ICardConnection connection,
			byte[]... imageId) {
		try {
			// Fewer than four bytes makes arraycopy throw, which ends up as false.
			byte[] privateDataObject = getImageID(connection);
			byte[] tempId = new byte[4];
			System
					.arraycopy(privateDataObject, 0, tempId, 0,
							tempId.length);
			// Matches each pattern as a whole array, so only four-byte patterns can ever be equal;
			// no patterns gives false.
			for (byte[] currentId : imageId) {
				if (Arrays.equals(tempId, currentId)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			// on error we should not throw the exception - just return false here
			return false;
		}		
	}
	
	private StarcosTools() {
		super();
	}
}
