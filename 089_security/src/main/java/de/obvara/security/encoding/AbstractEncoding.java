package de.obvara.security.encoding;

import java.io.IOException;
import java.util.Arrays;

/**
 * a generic encoding base class
 */
abstract public class AbstractEncoding implements IEncoding {

	/**
	 * the desired encoded length in bytes
	 */
	private int intendedLengthBytes;

	/**
	 * the desired encoded length in bits
	 */
	private int intendedLengthBits;

	/**
	 * Defaults to true; nothing in this class reads the flag, so its meaning is left to users of
	 * the getter.
	 */
	private boolean derEncoded = true;

	/**
	 * Return the result of reversing the encoding. Override this for your
	 * specific encoding implementation
	 * 
	 * @param bytes
	 * @throws IOException
	 */
	protected byte[] basicDecode(byte[] bytes) throws IOException {
		// Subclasses that support decoding override this; the base class always fails so an
		// unsupported direction surfaces as an IOException.
		throw new IOException("not implemented");
	}

	/**
	 * Encode bytes from byte array and return the result.
	 * 
	 * 
	 * @param bytes
	 * @throws IOException
	 */
	protected byte[] basicEncode(byte[] bytes) throws IOException {
		throw new IOException("not implemented");
	}

	/**
	 * test if the decoded value of encoded matches bytes
	 * 
	 * @throws IOException
	 * 
	 */
	protected boolean basicMatch(byte[] bytes, byte[] encoded)
			throws IOException {
		// Compares against the fully decoded payload byte for byte; subclasses override this to
		// also accept a bare digest.
		byte[] unpadded = decode(encoded);
		return Arrays.equals(bytes, unpadded);
	}

	@Override
	public final byte[] decode(byte[] bytes) throws IOException {
		// Null is rejected here so every basicDecode override may assume a non-null array.
		if (bytes == null) {
			throw new NullPointerException("bytes can't be null");
		}
		return basicDecode(bytes);
	}

	@Override
	public final byte[] encode(byte[] bytes) throws IOException {
		if (bytes == null) {
			throw new NullPointerException("bytes can't be null");
		}
		return basicEncode(bytes);
	}

	/**
	 * Return the value of intendedLengthBits.
	 * 
	 * @return the intendedLengthBits
	 */
	public int getIntendedLengthBits() {
		return intendedLengthBits;
	}

	/**
	 * Return the value of intendedLengthBytes.
	 * 
	 * @return the intendedLengthBytes
	 */
	public int getIntendedLengthBytes() {
		return intendedLengthBytes;
	}

	/**
	 * Return the value of derEncoded.
	 * 
	 * @return the derEncoded
	 */
	public boolean isDerEncoded() {
		return derEncoded;
	}

	/**
	 * Both arguments are checked before basicMatch, so overrides never see null.
	 */
	@Override
	public final boolean match(byte[] bytes, byte[] encoded)
			throws IOException {
		if (bytes == null) {
			throw new NullPointerException("bytes can't be null");
		}
		if (encoded == null) {
			throw new NullPointerException("encoded can't be null");
		}
		return basicMatch(bytes, encoded);
	}

	/**
	 * Set the value of der.
	 * 
	 * @param der
	 *            the der to set
	 */
	public void setDerEncoded(boolean der) {
		this.derEncoded = der;
	}

	/**
	 * Set the desired encoded length in bits
	 * 
	 * @param value
	 *            the length to set in bits
	 */
	public void setIntendedLengthBits(int value) {
		this.intendedLengthBits = value;
		// Rounds up to whole bytes, e.g. 1023 bits gives (1023 + 7) / 8 = 128 bytes, and 1024 bits
		// also gives 128.
		this.intendedLengthBytes = (value + 7) / 8;
	}

	/**
	 * Set the desired encoded length in bytes
	 * 
	 * @param value
	 *            the length to set in bytes
	 */
	public void setIntendedLengthBytes(int value) {
		// Bits and bytes are always kept in step; setting bytes makes the bit length an exact
		// multiple of 8.
		this.intendedLengthBits = value * 8;
		this.intendedLengthBytes = value;
	}
}
