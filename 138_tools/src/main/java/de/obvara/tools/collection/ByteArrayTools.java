package de.obvara.tools.collection;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Helpers for byte arrays: copying, searching and converting numbers to and
 * from big and little endian bytes.
 */
public class ByteArrayTools {

	/**
	 * One instance shared by all calls.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A new array with the bytes of {@code a} followed by those of {@code b}.
	 * 
	 * @param a
	 * @param b
	 * @return The concatenation
	 */
	public static byte[] concat(byte[] a, byte[] b) {
		// Throws NullPointerException if a or b is null.
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * A new array with {@code length} bytes of {@code bytes} from
	 * {@code offset}.
	 * 
	 * @param bytes
	 * @param offset
	 * @param length
	 * @return The copy
	 */
	public static byte[] copy(byte[] bytes, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(bytes, offset, result, 0, length);
		return result;
	}

	/**
	 * {@code length} random bytes from a {@link SecureRandom}.
	 * 
	 * @param length
	 * @return The random bytes
	 */
	public static byte[] createRandomBytes(int length) {
		byte[] result = new byte[length];
		RANDOM.nextBytes(result);
		return result;
	}

	/**
	 * The index of the first occurrence of the pattern (the
	 * {@code targetCount} bytes of {@code target} from {@code targetOffset})
	 * within the {@code sourceCount} bytes of {@code source} from
	 * {@code sourceOffset}, starting at {@code fromIndex}. The index is
	 * relative to {@code sourceOffset}; -1 if not found.
	 * 
	 * @param source
	 * @param sourceOffset
	 * @param sourceCount
	 * @param target
	 * @param targetOffset
	 * @param targetCount
	 * @param fromIndex
	 * @return The index or -1
	 */
	public static int indexOf(byte[] source, int sourceOffset,
			int sourceCount, byte[] target, int targetOffset, int targetCount,
			int fromIndex) {
		// Follows String.indexOf: an empty pattern is found at fromIndex, or at sourceCount when
		// fromIndex is past the end. For example, sourceCount 5, targetCount 0 and fromIndex 7
		// give 5.
		if (fromIndex >= sourceCount) {
			return targetCount == 0 ? sourceCount : -1;
		}
		if (fromIndex < 0) {
			fromIndex = 0;
		}
		if (targetCount == 0) {
			return fromIndex;
		}
		// The last start at which the whole pattern still fits. With 10 source bytes and 3 pattern
		// bytes, i runs up to 7.
		int max = sourceCount - targetCount;
		outer: for (int i = fromIndex; i <= max; i++) {
			for (int j = 0; j < targetCount; j++) {
				// Indexes are relative to sourceOffset; add sourceOffset to get a position in
				// source.
				if (source[sourceOffset + i + j] != target[targetOffset + j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * true if {@code bytes} start with {@code prefix}.
	 * 
	 * @param bytes
	 * @param prefix
	 * @return true if {@code bytes} start with {@code prefix}
	 */
	public static boolean startsWith(byte[] bytes, byte[] prefix) {
		if (bytes == null || prefix == null || bytes.length < prefix.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if (bytes[i] != prefix[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The unsigned big endian encoding of {@code value} in exactly
	 * {@code length} bytes (leading zero bytes added or removed).
	 * 
	 * @param value
	 * @param length
	 * @return The encoding
	 */
	public static byte[] toBytes(BigInteger value, int length) {
		// toByteArray gives two's complement with a leading sign byte when needed. For 255 it
		// gives {0x00, 0xFF}, which length 1 cuts to {0xFF}. With length 4, 1 is padded to {0, 0,
		// 0, 1}. Bytes beyond length are dropped from the high end.
		byte[] bytes = value.toByteArray();
		if (bytes.length == length) {
			return bytes;
		}
		byte[] result = new byte[length];
		if (bytes.length > length) {
			System.arraycopy(bytes, bytes.length - length, result, 0, length);
		} else {
			System.arraycopy(bytes, 0, result, length - bytes.length,
					bytes.length);
		}
		return result;
	}

	/**
	 * The lowest {@code length} bytes of {@code value}, most significant
	 * first.
	 * 
	 * @param value
	 * @param length
	 * @return The encoding
	 */
	public static byte[] toBytesBigEndian(long value, int length) {
		byte[] result = new byte[length];
		// 0x1234 with length 3 gives {0x00, 0x12, 0x34}. The unsigned shift means -1 with length 2
		// gives {0xFF, 0xFF}, and bytes above length are dropped.
		for (int i = length - 1; i >= 0; i--) {
			result[i] = (byte) value;
			value >>>= 8;
		}
		return result;
	}

	/**
	 * The lowest {@code length} bytes of {@code value}, least significant
	 * first.
	 * 
	 * @param value
	 * @param length
	 * @return The encoding
	 */
	public static byte[] toBytesLittleEndian(long value, int length) {
		byte[] result = new byte[length];
		// 0x1234 with length 3 gives {0x34, 0x12, 0x00}.
		for (int i = 0; i < length; i++) {
			result[i] = (byte) value;
			value >>>= 8;
		}
		return result;
	}

	/**
	 * The signed integer of the {@code length} little endian bytes of
	 * {@code bytes} from {@code offset}.
	 * 
	 * @param bytes
	 * @param offset
	 * @param length
	 * @return The integer
	 */
	public static int toLittleEndianInt(byte[] bytes, int offset, int length) {
		// Keeps the low 32 bits of the long; for a length up to 4, the sign comes from the last
		// byte.
		return (int) toLittleEndianLong(bytes, offset, length);
	}

	/**
	 * The unsigned integer of the {@code length} little endian bytes of
	 * {@code bytes} from {@code offset}.
	 * 
	 * @param bytes
	 * @param offset
	 * @param length
	 * @return The integer
	 */
	public static int toLittleEndianIntUnsigned(byte[] bytes, int offset,
			int length) {
		int result = 0;
		for (int i = length - 1; i >= 0; i--) {
			// No sign extension, so {0xFF, 0xFF} gives 65535. With length 4 and the top bit of the
			// last byte set, the int is negative.
			result = (result << 8) | (bytes[offset + i] & 0xff);
		}
		return result;
	}

	/**
	 * The signed long of the {@code length} little endian bytes of
	 * {@code bytes} from {@code offset}; the highest byte gives the sign.
	 * 
	 * @param bytes
	 * @param offset
	 * @param length
	 * @return The long
	 */
	public static long toLittleEndianLong(byte[] bytes, int offset, int length) {
		long result = 0;
		for (int i = length - 1; i >= 0; i--) {
			// The highest byte is read first and sign-extended; the others are masked with 0xff so
			// they add as unsigned. {0xFF, 0x7F} gives 32767, and {0x00, 0xFF} gives -256.
			if (i == length - 1) {
				result = bytes[offset + i];
			} else {
				result = (result << 8) | (bytes[offset + i] & 0xff);
			}
		}
		return result;
	}

	/**
	 * Write the lowest {@code length} bytes of {@code value} to {@code os},
	 * least significant first.
	 * 
	 * @param os
	 * @param value
	 * @param length
	 * @throws IOException
	 */
	public static void writeLittleEndian(OutputStream os, long value,
			int length) throws IOException {
		os.write(toBytesLittleEndian(value, length));
	}

	private ByteArrayTools() {
		super();
	}
}
