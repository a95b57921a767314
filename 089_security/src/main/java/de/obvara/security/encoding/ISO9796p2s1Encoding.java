/*
 * Pads a hash value as a header byte, an optional recoverable message with 0xbb/0xba padding, the
 * hash and a 0xbc trailer. The instance holds mutable state used across calls: basicDecode
 * rewrites recoverableMessage and completeRecovery from the block it parses, basicEncode reads
 * recoverableMessage and sets completeRecovery, and basicMatch may change hashLength. Decoding
 * needs hashLength set beforehand, directly, through an algorithm name or OID, or by a basicMatch
 * whose input parses as a digest structure.
 */
package de.obvara.security.encoding;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.util.Arrays;

/**
 * Padding according to ISO9796-2/Scheme 1.
 * 
 * You may specify the algorithm associated with the digest length of the hash
 * if it is different from the intended length.
 * 
 * You may specify a recoverable message portion to be included in the padding
 */
public class ISO9796p2s1Encoding extends AbstractEncoding {

	public static final String NAME = "ISO9796p2s1";

	/**
	 * Length in bytes of the hash at the block's end; -1 means unknown and makes decoding fail.
	 */
	private int hashLength = -1;

	private byte[] recoverableMessage = new byte[0];

	private boolean completeRecovery = false;

	public ISO9796p2s1Encoding() {
		super();
	}

	@Override
	protected byte[] basicDecode(byte[] bytes) throws IOException {
		// With hashLength still -1 this test only demands one byte, so the unknown length is
		// caught below, after the trailer check.
		if (bytes.length < (2 + getHashLength())) {
			throw new IOException("message too short");
		}
		if ((bytes[bytes.length - 1] & 0xff) != 0xbc) {
			throw new IOException("invalid trailer");
		}
		if (getHashLength() <= 0) {
			throw new IllegalArgumentException("hash value length unknown.");
		}
		byte[] tempBytes = new byte[getHashLength()];
		int digestStart = bytes.length - 1 - getHashLength();
		System.arraycopy(bytes, digestStart, tempBytes, 0, getHashLength());
		// A low nibble of 0x0a marks a block without padding: everything between header and hash
		// is the recoverable message, and the high nibble tells whether it is complete (0x4a) or
		// partial (0x6a).
		if ((bytes[0] & 0x0f) == 0x0a) {
			recoverableMessage = new byte[digestStart - 1];
			System.arraycopy(bytes, 1, recoverableMessage, 0, recoverableMessage.length);
			int header = bytes[0] & 0xf0;
			if (header == 64) {
				completeRecovery = true;
			} else if (header == 96) {
				completeRecovery = false;
			} else {
				throw new IOException("invalid header");
			}
		} else if (bytes[0] == 0x4b) {
			completeRecovery = true;
			int i = 1;
			for (; i < bytes.length; i++) {
				if ((0xff & bytes[i]) != 0xbb) {
					break;
				}
			}
			if (i == bytes.length) {
				throw new IOException("invalid padding");
			}
			if ((0xff & bytes[i++]) != 0xba) {
				throw new IOException("invalid padding");
			}
			// After stepping past 0xba, i must not pass the hash start; equality yields an empty
			// recoverable message.
			if (i > digestStart) {
				throw new IOException("invalid padding");
			}
			recoverableMessage = new byte[digestStart - i];
			System.arraycopy(bytes, i, recoverableMessage, 0, recoverableMessage.length);
		} else {
			throw new IOException("invalid header");
		}
		return tempBytes;
	}

	@Override
	protected byte[] basicEncode(byte[] bytes) throws IOException {
		byte[] encoded = new byte[getIntendedLengthBytes()];
		// Room for the recoverable message is the block minus header, trailer and hash; for
		// example 32 bytes with a 20-byte hash leaves 10.
		int maxMsgSize = getIntendedLengthBytes() - 2 - bytes.length;
		if (maxMsgSize < 0) {
			throw new IOException("message to long (" + bytes.length + ")");
		}
		// A recoverable message that does not fit is cut to its first maxMsgSize bytes and marked
		// partial with header 0x6a.
		if (getRecoverableMessage().length > maxMsgSize) {
			completeRecovery = false;
			encoded[0] = 0x6a;
			System.arraycopy(getRecoverableMessage(), 0, encoded, 1, maxMsgSize);
		} else {
			completeRecovery = true;
			int paddingSize = 0;
			if (getRecoverableMessage().length == maxMsgSize) {
				encoded[0] = 0x4a;
			} else {
				// Example with room 10 and a 4-byte message: paddingSize 6, 0xbb at 1..5, 0xba at
				// 6, message at 7..10, hash at 11..30, trailer at 31.
				encoded[0] = 0x4b;
				paddingSize = maxMsgSize - getRecoverableMessage().length;
				for (int i = 0; i < paddingSize - 1; i++) {
					encoded[1 + i] = (byte) 0xbb;
				}
				encoded[paddingSize] = (byte) 0xba;
			}
			System.arraycopy(getRecoverableMessage(), 0, encoded, 1 + paddingSize, getRecoverableMessage().length);
		}
		System.arraycopy(bytes, 0, encoded, maxMsgSize + 1, bytes.length);
		encoded[encoded.length - 1] = (byte) 0xbc;
		return encoded;
	}

	protected boolean basicMatch(byte[] bytes, byte[] encoded) throws IOException {
		byte[] rawBytes = null;
		// If bytes parse as a digest structure, its raw digest is kept for comparison and
		// hashLength is taken from its algorithm; any failure leaves hashLength as it was.
		try {
			IDigest digest = DigestTools.decode(bytes);
			rawBytes = digest.getBytes();
			String algorithm = digest.getAlgorithmName();
			// take the hash length from the digest algorithm
			setDigestAlgorithmName(algorithm);
		} catch (Exception e) {
			// error in setting algorithm is allowed
		}
		byte[] unpadded = decode(encoded);
		if (bytes.length == unpadded.length) {
			return Arrays.equals(bytes, unpadded);
		} else if ((rawBytes != null) && (rawBytes.length == unpadded.length)) {
			return Arrays.equals(rawBytes, unpadded);
		}
		return false;
	}

	/**
	 * Return the value of hashLength.
	 * 
	 * @return the hashLength
	 */
	public int getHashLength() {
		return hashLength;
	}

	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * Return the value of recoverableMessage.
	 * 
	 * @return the recoverableMessage
	 */
	public byte[] getRecoverableMessage() {
		return recoverableMessage;
	}

	/**
	 * Return the value of completeRecovery.
	 * 
	 * @return the completeRecovery
	 */
	public boolean isCompleteRecovery() {
		return completeRecovery;
	}

	public void setDigestAlgorithmName(String digestAlgorithmName) {
		// The algorithm's size becomes hashLength, which basicDecode uses as a byte count.
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithmCanonical(digestAlgorithmName);
		setHashLength(algorithm.getSize());
	}

	public void setDigestAlgorithmOid(String digestAlgorithmOid) {
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithmCanonical(digestAlgorithmOid);
		setHashLength(algorithm.getSize());
	}

	/**
	 * Set the value of hashLength.
	 * 
	 * @param hashLength
	 *            the hashLength to set
	 */
	public void setHashLength(int hashLength) {
		this.hashLength = hashLength;
	}

	/**
	 * Set the value of recoverableMessage.
	 * 
	 * @param recoverableMessage
	 *            the recoverableMessage to set
	 */
	public void setRecoverableMessage(byte[] recoverableMessage) {
		// Null becomes an empty array so basicEncode can read its length; a non-null array is
		// stored without copying.
		if (recoverableMessage == null) {
			recoverableMessage = new byte[0];
		}
		this.recoverableMessage = recoverableMessage;
	}

}
