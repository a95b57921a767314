/*
 * A codec that reports the layout of a nibble-packed PIN block. Its block size is half the maximum
 * character count, rounded up. Its length field is 4 bits wide at position 4, and it reports its
 * type as Format1.
 */
package de.obvara.security.smartcard.common;

/**
 * The Format1 PIN Codec.
 * 
 * PIN<sup>[1:4:4:8]</sup>@4<sup>[4]</sup>|FB<sup>[4]</sup>
 * 
 * 
 * 
 */
public class PinCodecFormat1 extends CommonPinCodec {

	public PinCodecFormat1(byte padCharacter, int minCharacters,
			int maxCharacters) {
		super(padCharacter, minCharacters, maxCharacters, 0);
	}

	@Override
	public byte[] encode(char[] pinString) {
		// This returns null for any input.
		return null;
	}

	@Override
	public int getApduDataSize() {
		return 13;
	}

	@Override
	public int getBlockSize() {
		// For example, max 12 gives 6 bytes. The result does not depend on setBlockSize.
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
	public int getPinLengthPosition() {
		return 4;
	}

	@Override
	public int getPinLengthUnit() {
		return 0;
	}

	@Override
	public String getType() {
		return FORMAT1;
	}

}
