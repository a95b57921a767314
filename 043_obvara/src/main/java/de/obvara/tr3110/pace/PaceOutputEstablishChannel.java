/*
 * Reads the establish-channel result after the base header: a 2-byte MSE status at offset 6, a
 * 2-byte EF.CardAccess length at offset 8 with its data from 10, then a 1-byte CAR length and CAR,
 * a 1-byte previous-CAR length and previous CAR, and a 2-byte ID ICC length and ID ICC. Each
 * getter recomputes its offset from all earlier lengths on every call.
 */
package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ByteArrayTools;

public class PaceOutputEstablishChannel extends PaceOutput {

	public PaceOutputEstablishChannel(byte[] pOutBuffer) throws CardApplicationException {
		super(pOutBuffer);
	}

	public byte[] getCar() {
		int lenEf = getEfCardAccessLength();
		int lenCar = getCarLength();
		// For example, with EF length 5 and CAR length 3, the CAR length byte is at 15 and the CAR
		// occupies 16 to 18; a short buffer returns null here, while getEfCardAccess returns an
		// empty array.
		if (buffer.length >= 11 + lenEf + lenCar) {
			return ByteArrayTools.copy(buffer, 11 + lenEf, lenCar);
		}
		return null;
	}

	public int getCarLength() {
		int lenEF = getEfCardAccessLength();
		if (buffer.length >= 11 + lenEF) {
			return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 10 + lenEF, 1);
		}
		return 0;
	}

	public byte[] getCarPrev() {
		int lenEf = getEfCardAccessLength();
		int lenCar = getCarLength();
		int lenCarPrev = getCarPrevLength();
		// Continuing the example, the previous-CAR length is at 19 and its data starts at 20; with
		// length 2, the ID ICC length is at 22 and 23.
		if (buffer.length >= 12 + lenEf + lenCar + lenCarPrev) {
			return ByteArrayTools.copy(buffer, 12 + lenEf + lenCar, lenCarPrev);
		}
		return null;
	}

	public int getCarPrevLength() {
		int lenEF = getEfCardAccessLength();
		int lenCar = getCarLength();
		if (buffer.length >= 12 + lenEF + lenCar) {
			return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 11 + lenEF + lenCar, 1);
		}
		return 0;
	}

	public byte[] getEfCardAccess() {
		int lenEf = getEfCardAccessLength();
		if (buffer.length >= 10 + lenEf) {
			return ByteArrayTools.copy(buffer, 10, lenEf);
		}
		return new byte[0];
	}

	public int getEfCardAccessLength() {
		if (buffer.length >= 10) {
			return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 8, 2);
		}
		return 0;
	}

	public byte[] getIdIcc() {
		int lenEf = getEfCardAccessLength();
		int lenCar = getCarLength();
		int lenCarPrev = getCarPrevLength();
		int lenIdIcc = getIdIccLength();
		// The ID ICC then starts at 24, that is 14 plus 5, 3 and 2.
		if (buffer.length >= 14 + lenEf + lenCar + lenCarPrev + lenIdIcc) {
			return ByteArrayTools.copy(buffer, 14 + lenEf + lenCar + lenCarPrev, lenIdIcc);
		}
		return null;
	}

	public int getIdIccLength() {
		int lenEF = getEfCardAccessLength();
		int lenCar = getCarLength();
		int lenCarPrev = getCarPrevLength();
		if (buffer.length >= 14 + lenEF + lenCar + lenCarPrev) {
			return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 12 + lenEF + lenCar
					+ lenCarPrev, 2);
		}
		return 0;
	}

	public int getMseStatus() {
		if (buffer.length >= 8) {
			return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 6, 2);
		}
		return 0;
	}

}
