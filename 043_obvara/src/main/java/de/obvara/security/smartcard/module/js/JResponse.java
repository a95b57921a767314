/*
 * Read-only script view of a ResponseAPDU offering status words, data and raw bytes, each
 * delegated to the wrapped response. A new wrapper is built on each create, with null mapped to
 * null, so every request or transmit on JConnection returns a fresh one.
 */
package de.obvara.security.smartcard.module.js;

import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.tools.hex.HexTools;

import java.io.InputStream;

public class JResponse {

	public static JResponse create(ResponseAPDU response) {
		if (response == null) {
			return null;
		}
		return new JResponse(response);
	}

	private final ResponseAPDU response;

	protected JResponse(ResponseAPDU response) {
		super();
		this.response = response;
	}

	public byte[] getBytes() {
		return response.getBytes();
	}

	public byte[] getData() {
		return response.getData();
	}

	public InputStream getInputStream() {
		return response.getInputStream();
	}

	protected ResponseAPDU getResponse() {
		return response;
	}

	public int getSw() {
		return response.getSw();
	}

	public int getSw1() {
		return response.getSw1();
	}

	public int getSw2() {
		return response.getSw2();
	}

	public String getSwString() {
		return response.getSwString();
	}

	public boolean hasData() {
		return response.hasData();
	}

	public boolean isOk() {
		return response.isOk();
	}

	public String toHex() {
		// Hex rendering of the same bytes that getBytes returns.
		return HexTools.bytesToHexString(response.getBytes());
	}
}
