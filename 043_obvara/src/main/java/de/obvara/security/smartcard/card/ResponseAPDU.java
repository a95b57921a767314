package de.obvara.security.smartcard.card;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * An ISO 7816-4 response APDU: response data followed by the status word SW1 SW2.
 */
public class ResponseAPDU {

	private final byte[] data;

	private final int sw1;

	private final int sw2;

	/**
	 * Parses a complete response (data + SW1 SW2).
	 */
	public ResponseAPDU(byte[] response) {
		if (response == null || response.length < 2) {
			throw new IllegalArgumentException("response must hold at least 2 bytes"); //$NON-NLS-1$
		}
		// The last two bytes are the status word; a 2-byte response has empty data.
		int n = response.length - 2;
		this.data = new byte[n];
		System.arraycopy(response, 0, data, 0, n);
		this.sw1 = response[n] & 0xFF;
		this.sw2 = response[n + 1] & 0xFF;
	}

	public ResponseAPDU(byte[] data, int sw1, int sw2) {
		// Null becomes an empty array, so data is never null in this class.
		this.data = data == null ? new byte[0] : data.clone();
		this.sw1 = sw1 & 0xFF;
		this.sw2 = sw2 & 0xFF;
	}

	/**
	 * The complete response including the status word.
	 */
	public byte[] getBytes() {
		// Rebuilt on each call, so changing the result does not affect this response.
		byte[] result = new byte[data.length + 2];
		System.arraycopy(data, 0, result, 0, data.length);
		result[data.length] = (byte) sw1;
		result[data.length + 1] = (byte) sw2;
		return result;
	}

	public byte[] getData() {
		return data.clone();
	}

	/**
	 * Copies the response data into buffer at offset, at most length bytes.
	 * 
	 * @return the number of bytes copied
	 */
	public int getData(byte[] buffer, int offset, int length) {
		// Copies from the start of the data, capped at the data size, e.g. asking for 10 of 4
		// bytes copies 4.
		int n = Math.min(length, data.length);
		System.arraycopy(data, 0, buffer, offset, n);
		return n;
	}

	public int getDataLength() {
		return data.length;
	}

	public InputStream getInputStream() {
		// The stream reads the internal array directly, not a copy.
		return new ByteArrayInputStream(data);
	}

	public int getSw() {
		// For example, sw1 0x6A and sw2 0x82 give 0x6A82.
		return (sw1 << 8) | sw2;
	}

	public int getSw1() {
		return sw1;
	}

	public int getSw2() {
		return sw2;
	}

	public String getSwString() {
		return String.format("%04X", getSw()); //$NON-NLS-1$
	}

	public boolean hasData() {
		return data.length > 0;
	}

	/**
	 * True for status word 9000.
	 */
	public boolean isOk() {
		return getSw() == 0x9000;
	}

	@Override
	public String toString() {
		return "response " + data.length + " bytes, sw " + getSwString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
