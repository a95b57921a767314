/*
 * Shared block logic for type 1 and type 2 padding: a zero byte, the type byte, at least eight
 * padding bytes, a zero terminator, then the message. Subclasses supply the type byte, how padding
 * is filled when encoding and which padding bytes decoding rejects.
 */
package de.obvara.security.encoding;

import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

abstract public class PKCS1Encoding extends AbstractEncoding {

	public PKCS1Encoding() {
		super();
	}

	@Override
	protected byte[] basicDecode(byte[] bytes) throws IOException {
		if (bytes.length < 10) {
			throw new IOException("message to small (" + bytes.length + ")");
		}
		// When byte 0 is nonzero the type is read from index 0, so blocks that lack the leading
		// zero are also accepted.
		int typIndex = 1;
		if (bytes[0] != 0) {
			typIndex--;
		}
		if (bytes[typIndex] != getType()) {
			throw new IOException("padding type not type " + getType());
		}
		int messageBegin = typIndex + 1;
		int paddingBegin = messageBegin;
		for (;;) {
			if (messageBegin >= bytes.length) {
				// the padding must be terminated by a 0 byte
				throw new IOException("padding not terminated");
			}
			byte b = bytes[messageBegin++];
			if (b == 0) {
				break;
			}
			checkPadding(b);
		}
		// The distance counts the padding plus its zero terminator, so at least eight padding
		// bytes are required; for 00 01, eight 0xff, 00 it is exactly 9.
		if (((messageBegin - paddingBegin) < 9)) {
			throw new IOException("padding too short");
		}
		byte[] tempMessage = new byte[bytes.length - messageBegin];
		System.arraycopy(bytes, messageBegin, tempMessage, 0,
				tempMessage.length);
		return tempMessage;
	}

	@Override
	protected byte[] basicEncode(byte[] bytes) throws IOException {
		// Eleven bytes of overhead: leading zero, type, terminator and the eight minimum padding
		// bytes.
		if (bytes.length > getIntendedLengthBytes() - 11) {
			throw new IOException("message to long (" + bytes.length + ")");
		}
		int messageBegin = getIntendedLengthBytes() - bytes.length;
		byte[] encoded = new byte[getIntendedLengthBytes()];
		// Example: a 64-byte block with a 35-byte message gives messageBegin 29; fillPadding
		// writes 2..28, and the zero placed at 28 overwrites the last of them, leaving 26 padding
		// bytes.
		fillPadding(encoded, 2, messageBegin);
		encoded[0] = 0;
		encoded[1] = getType();
		// terminate the padding with a zero byte
		encoded[messageBegin - 1] = 0;
		System.arraycopy(bytes, 0, encoded, messageBegin, bytes.length);
		return encoded;
	}

	@Override
	protected boolean basicMatch(byte[] bytes, byte[] encoded)
			throws IOException {
		byte[] unpadded = decode(encoded);
		if (Arrays.equals(bytes, unpadded)) {
			return true;
		} else {
			// Otherwise both sides are parsed as digest structures, which must agree in digest
			// value and algorithm name; any parse failure means no match.
			try {
				IDigest digest = DigestTools.decode(bytes);
				IDigest unpaddedDigest = DigestTools.decode(unpadded);
				byte[] digestBytes = digest.getBytes();
				if (!Arrays.equals(digestBytes, unpaddedDigest.getBytes())) {
					return false;
				}
				if (!Objects.equals(digest.getAlgorithmName(),
						unpaddedDigest.getAlgorithmName())) {
					return false;
				}
				// the digest value must be the final part of the message
				return endsWith(unpadded, digestBytes);
			} catch (Exception e) {
				return false;
			}
		}
	}

	private static boolean endsWith(byte[] data, byte[] suffix) {
		if (suffix == null || suffix.length == 0 || suffix.length > data.length) {
			return false;
		}
		int offset = data.length - suffix.length;
		for (int i = 0; i < suffix.length; i++) {
			if (data[offset + i] != suffix[i]) {
				return false;
			}
		}
		return true;
	}

	protected abstract void checkPadding(byte value) throws IOException;

	protected abstract void fillPadding(byte[] encoded, int fromIndex,
			int toIndex);

	public abstract byte getType();

}
