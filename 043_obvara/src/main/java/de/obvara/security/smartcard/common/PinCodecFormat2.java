/*
 * Builds a fixed 8-byte PIN block. The first byte holds a control nibble 2 and the PIN length, the
 * digits follow as packed nibbles from the second byte on, and every unused nibble is 0xF. The
 * reported PIN size is one byte less than the block size, because the first byte is not part of
 * the PIN.
 */
package de.obvara.security.smartcard.common;

import java.util.Arrays;

/**
 * The Format2 PIN Codec.
 * 
 * PIN<sup>[2:0:4:4+4*(P2-1):8]</sup>|FF<sup>[4*(P2+2)-1]</sup>
 * 
 * 
 * 
 */
public class PinCodecFormat2 extends CommonPinCodec {

	private static final int BLOCK_SIZE = 8;

	public PinCodecFormat2(int padCharacter, int minCharacters, int maxCharacters) {
		// A pad value of -1 selects 0x0F as the pad byte.
		super(padCharacter == -1 ? (byte) 0x0F : (byte) padCharacter,
				minCharacters, maxCharacters, BLOCK_SIZE);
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

		// encode and getTemplate use the constant, so they always produce 8 bytes, whatever
		// setBlockSize stored.
		byte[] pin2Block = new byte[BLOCK_SIZE];

		// The low nibble carries the digit count, so "1234" gives 0x24.
		pin2Block[0] = (byte) (0x20 | result.length);

		for (int i = 0; i < result.length; i++) {
			int b = result[i] - '0';
			if (i % 2 == 0) {
				b <<= 4;
			}
			// The + 1 skips the control byte. For "1234" the result is 0x12 in byte 1 and 0x34 in
			// byte 2.
			int p2i = i / 2 + 1;
			pin2Block[p2i] |= b;
		}
		// The block has 7 digit bytes, which hold 14 nibbles. Every nibble after the digits
		// becomes F, so "1234" leaves bytes 3 to 7 as 0xFF.
		for (int i = result.length; i < (pin2Block.length - 1) * 2; i++) {
			if (i % 2 == 0) {
				pin2Block[i / 2 + 1] |= 0xF0;
			} else {
				pin2Block[i / 2 + 1] |= 0x0F;
			}
		}
		return pin2Block;
	}

	@Override
	public int getApduDataSize() {
		return 13;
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
		return 1;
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
	public int getPinBlockPinSize() {
		// With the default block size of 8 this returns 7.
		return getBlockSize() - 1;
	}

	@Override
	public int getPinLengthPosition() {
		return 4;
	}

	@Override
	public int getPinLengthUnit() {
		return 0;
	}

	@Override
	public byte[] getTemplate() {
		// The template is an empty PIN block: length 0 in the control byte, followed by 7 bytes of
		// 0xFF.
		byte[] pin2Block = new byte[BLOCK_SIZE];
		pin2Block[0] = 0x20;
		Arrays.fill(pin2Block, 1, pin2Block.length, (byte) 0xFF);
		return pin2Block;
	}

	@Override
	public String getType() {
		return FORMAT2;
	}

}
