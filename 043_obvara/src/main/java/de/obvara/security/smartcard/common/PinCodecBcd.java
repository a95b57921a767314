/*
 * Packs a trimmed digit PIN into nibbles, two digits per byte with the first digit in the high
 * nibble. All unused nibbles are filled with 0xF. The block length follows the maximum character
 * count.
 */
package de.obvara.security.smartcard.common;

/**
 * The BCD PIN Codec.
 * 
 * PIN<sup>[1:4:4:8]</sup>|FF<sup>[4]</sup>
 * 
 * 
 * 
 */
public class PinCodecBcd extends CommonPinCodec {

	public PinCodecBcd(int padCharacter, int minCharacters, int maxCharacters) {
		// A pad value of -1 selects 0x0F as the pad byte.
		super(padCharacter == -1 ? (byte) 0x0F : (byte) padCharacter,
				minCharacters, maxCharacters, 0);
	}

	@Override
	public byte[] encode(char[] pin) {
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
		// all characters are blanks
		int length = end - start + 1;
		if (length < 0) {
			length = 0;
		}
		byte[] result = new byte[length];
		for (int i = start; i <= end; i++) {
			result[i - start] = (byte) pin[i];
		}

		byte[] pin2Block = new byte[getBlockSize()];
		// Each digit becomes its value minus '0'. Even positions are shifted into the high nibble
		// and odd positions are ORed into the low nibble. For example, "1234" with max 6 gives
		// 0x12 0x34 0xFF.
		for (int i = 0; i < result.length; i++) {
			int b = result[i] - '0';
			if (i % 2 == 0) {
				b <<= 4;
			}
			int p2i = i / 2;
			pin2Block[p2i] |= b;
		}
		// The remaining nibbles are counted up to twice the block length and set to F one at a
		// time.
		for (int i = result.length; i < pin2Block.length * 2; i++) {
			if (i % 2 == 0) {
				pin2Block[i / 2] |= 0xF0;
			} else {
				pin2Block[i / 2] |= 0x0F;
			}
		}
		return pin2Block;
	}

	@Override
	public int getApduDataSize() {
		return 13;
	}

	@Override
	public int getBlockSize() {
		// Derived from maxCharacters, so 6 gives 3 bytes and 7 gives 4. The value stored through
		// setBlockSize does not affect the result.
		return (getMaxCharacters() + 1) / 2;
	}

	@Override
	public int getFormatFormat() {
		return 1;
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
		return 4;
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
		return BCD;
	}

}
