package de.obvara.security.encoding;

import de.obvara.tools.hex.HexTools;

import java.io.IOException;

/**
 * An abstraction for any encoded (padded) message.
 * 
 * 
 */
public class EncodedMessage {

	private final IEncoding encoding;

	private byte[] decoded;

	private byte[] encoded;

	public EncodedMessage(IEncoding encoding) {
		this.encoding = encoding;
	}

	/**
	 * Return the value of decoded.
	 * 
	 * @return the decoded
	 * 
	 * @throws IOException
	 */
	public byte[] getDecoded() throws IOException {
		// Decoding is done lazily once and cached until either setter resets it.
		if (decoded == null) {
			decoded = encoding.decode(encoded);
		}
		return decoded;
	}

	/**
	 * Return the value of encoded.
	 * 
	 * @return the encoded
	 * @throws IOException
	 */
	public byte[] getEncodedBytes() throws IOException {
		if (encoded == null) {
			encoded = encoding.encode(decoded);
		}
		return encoded;
	}

	/**
	 * Set the value of decoded.
	 * 
	 * @param decoded
	 *            the decoded to set
	 */
	public void setDecoded(byte[] decoded) {
		// Clearing the other form keeps the cached pair consistent; only the most recently set
		// form is authoritative.
		this.decoded = decoded;
		this.encoded = null;
	}

	/**
	 * Set the value of encoded.
	 * 
	 * @param encoded
	 *            the encoded to set
	 */
	public void setEncoded(byte[] encoded) {
		this.decoded = null;
		this.encoded = encoded;
	}

	/**
	 * Shows the decoded form, so an unparseable encoding prints as a fixed marker instead of
	 * throwing.
	 */
	@Override
	public String toString() {
		try {
			return HexTools.bytesToHexString(getDecoded());
		} catch (IOException e) {
			return "<error>";
		}
	}
}
