/*
 * Encodes the PIN as its raw characters, one byte each. Surrounding whitespace is dropped and the
 * result is padded with the pad byte up to the minimum length. The block size is 0 by default, so
 * no fixed block applies unless setBlockSize changes it.
 */
package de.obvara.security.smartcard.common;

/**
 * The Ascii PIN Codec.
 * 
 * PIN<sup>[1:0:0]</sup>|FU<sup>[2:0:min:4+1]</sup>
 * 
 *               
 *               
 *               
 * 
 * 
 */
public class PinCodecAscii extends CommonPinCodec {

	private static final int BLOCK_SIZE = 0;

	public PinCodecAscii(int padCharacter, int minCharacters, int maxCharacters) {
		super((byte) padCharacter, minCharacters, maxCharacters,
				BLOCK_SIZE);
	}

	@Override
	public byte[] encode(char[] pin) {
		// start and end bracket the first and last non-whitespace characters. For example, " 12 "
		// gives start 1 and end 2.
		int start = pin.length;
		int end = -1;
		for (int i = 0; i < pin.length; i++) {
			if (!Character.isWhitespace(pin[i])) {
				start = i;
				break;
			}
		}
		for (int i = pin.length - 1; i >= 0; i--) {
			if (!Character.isWhitespace(pin[i])) {
				end = i;
				break;
			}
		}
		// negative if all characters are blanks
		int length = end - start + 1;
		// The length is raised to the minimum. With min 4, "12" becomes '1','2',pad,pad. An
		// all-blank PIN with min > 0 becomes min pad bytes.
		if (length < getMinCharacters()) {
			length = getMinCharacters();
		}
		if (length < getBlockSize()) {
			length = getBlockSize();
		}
		byte[] result = new byte[length];
		int i;
		// Each char is narrowed to its low byte.
		for (i = start; i <= end; i++) {
			result[i - start] = (byte) pin[i];
		}
		// i continues from end+1, so this loop fills only the remaining slots.
		for (; i - start < result.length; i++) {
			result[i - start] = getPadCharacter();
		}
		return result;
	}

	@Override
	public int getApduDataSize() {
		// With the default block size of 0 the result is 4. A block size set to 8 gives 5 + 8 =
		// 13.
		if (getBlockSize() == BLOCK_SIZE) {
			return 4;
		}
		return 5 + getBlockSize();
	}

	@Override
	public int getFormatFormat() {
		return 2;
	}

	@Override
	public int getFormatJustification() {
		return 0;
	}

	@Override
	public int getFormatPosition() {
		return 0;
	}

	@Override
	public int getFormatUnit() {
		return 1;
	}

	@Override
	public int getPinBlockPinLengthSize() {
		return 0;
	}

	@Override
	public int getPinLengthPosition() {
		return 0;
	}

	@Override
	public int getPinLengthUnit() {
		return 0;
	}

	@Override
	public String getType() {
		return ASCII;
	}

}
