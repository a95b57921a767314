/*
 * Wraps the raw result buffer of a PACE operation: a little-endian 4-byte return code at offset 0,
 * then a 2-byte data length at offset 4, then the data from offset 6. checkReturnValue turns a
 * nonzero return code into an exception or hands status words to a validator.
 */
package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.IResponseValidator;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.tools.collection.ByteArrayTools;

public class PaceOutput {

	protected final byte[] buffer;

	public static void checkReturnValue(PaceOutput returnValue, IResponseValidator validator) throws CardApplicationException {
		// The upper 16 bits give the error type and the lower 16 bits give sw1 and sw2; for
		// example, 0xF0006982 gives type 0xF000, sw1 0x69 and sw2 0x82.
		int code = returnValue.getReturnCode();

		int errorCode = code & 0xFFFF;
		int sw1 = errorCode >>> 8;
		int sw2 = errorCode & 0xFF;
		int errorType = code >>> 16;
		// error type 0 means no error at all
		if (errorType != 0x00) {
			// input data wrong
			if ((errorType & 0xFF00) == 0xD000) {
				throw new PaceInputDataException(code);
			}
			// PACE protocol status errors
			if ((errorType & 0xFF00) == 0xE000) {
				// Authentisierungsfehler
				if (sw2 == 7) {
					// An E0xx type with sw2 equal to 7 gets the authentication message; other E0xx
					// types get the generic protocol message.
					throw new PaceProtocolException("PACE Authentisierungsfehler ("
							+ Integer.toHexString(code) + ")");
				}
				throw new PaceProtocolException("PACE protocol error, 0x"
								+ Integer.toHexString(code));
			}
			// These exact codes have type 0xF010 or 0xF020, so they must be tested before the
			// 0xF000 range check below, which would also match them.
			if (code == 0xF010_0001) {
				throw new PaceProtocolException("PACE Kommunikationsabbruch");
			}
			if (code == 0xF010_0002) {
				throw new PaceProtocolException("PACE Karte nicht gefunden");
			}
			// Canceled
			if (code == 0xF020_0001) {
				throw new CardAuthenticationCanceledException();
			}
			// Timeout
			if (code == 0xF020_0002) {
				throw new CardAuthenticationTimeout();
			}
			if ((errorType & 0xFF00) == 0xF000) {
				// SmartCard
				if (sw1 == 0x69 && sw2 == 0x82) {
					throw new PaceProtocolException("PACE Authentisierungsfehler ("
							+ Integer.toHexString(code) + ")");
				}
				// check the validator for card status errors
				if (validator != null) {
					// The validator gets a response with empty data and only the status words; if
					// it throws nothing, the method returns normally.
					ResponseAPDU resp = new ResponseAPDU(new byte[0], sw1, sw2);
					validator.checkResponse(null, resp);
				}
				return;
			}
			// Types 0xF8xx and every type not matched above end in an authentication error.
			if ((errorType & 0xFF00) == 0xF800) {
				throw new PaceProtocolException("PACE Authentisierungsfehler ("
						+ Integer.toHexString(code) + ")");
			}
			throw new PaceProtocolException("PACE Authentisierungsfehler ("
					+ Integer.toHexString(code) + ")");
		}

	}

	/**
	 * Create a new instance
	 * 
	 * @throws CardApplicationException
	 *             If the buffer is shorter than 4 bytes.
	 */
	public PaceOutput(byte[] pOutBuffer) throws CardApplicationException {
		// A null buffer throws NullPointerException here; the buffer is kept by reference.
		if (pOutBuffer.length < 4) {
			throw new CardApplicationException("Not a valid PACE return value");
		}
		this.buffer = pOutBuffer;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public byte[] getData() {
		int lenData = getDataLength();
		// With a buffer of 10 bytes, a length of 4 copies bytes 6 to 9; a length of 8 returns an
		// empty array.
		if (buffer.length >= 6 + lenData) {
			return ByteArrayTools.copy(buffer, 6, lenData);
		}
		return new byte[0];
	}

	public int getDataLength() {
		if (buffer.length >= 6) {
			// Length bytes 0x03 0x00 give 3.
			return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 4, 2);
		}
		return 0;
	}

	public int getReturnCode() {
		return ByteArrayTools.toLittleEndianIntUnsigned(buffer, 0, 4);
	}

}
