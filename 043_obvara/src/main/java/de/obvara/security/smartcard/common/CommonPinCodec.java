/*
 * Shared state and defaults for PIN block codecs: the pad byte, the minimum and maximum character
 * counts, the block size and an optional insertion offset. Subclasses supply encode and the layout
 * getters. The methods here call getBlockSize() virtually, so a subclass that overrides it also
 * changes the insertion offset, the PIN size and the template built here.
 */
package de.obvara.security.smartcard.common;

import java.util.Arrays;

/**
 * Common base implementation for PIN codecs.
 * 
 * 
 * 
 */
public abstract class CommonPinCodec implements IPinCodec {
	private byte padCharacter;

	private int minCharacters;

	private int maxCharacters;

	private int blockSize = 0;

	/**
	 * Null until setInsertionOffsetNew is called, and it cannot be reset to null afterwards.
	 */
	private Integer insertionOffsetNew;

	protected CommonPinCodec(byte pPadCharacter, int pMinCharacters,
			int pMaxCharacters, int pBlockSize) {
		super();
		padCharacter = pPadCharacter;
		minCharacters = pMinCharacters;
		maxCharacters = pMaxCharacters;
		blockSize = pBlockSize;
	}

	/**
	 * Produces a shallow copy through Object.clone. IPinCodec extends Cloneable, so the catch
	 * branch is not expected to run.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
	}

	public int getBlockSize() {
		return blockSize;
	}

	/**
	 * An explicitly set offset always wins. Otherwise the result is the block size when the
	 * current PIN was entered, else 0. For example, a Format2 codec with no override returns 8 or
	 * 0.
	 */
	public int getInsertionOffsetNew(boolean currentPinEntered) {
		if (insertionOffsetNew != null) {
			return insertionOffsetNew;
		}
		if (currentPinEntered) {
			return getBlockSize();
		}
		return 0;
	}

	public int getMaxCharacters() {
		return maxCharacters;
	}

	public int getMinCharacters() {
		return minCharacters;
	}

	public int getOffsetForVerify() {
		return 5;
	}

	public byte getPadCharacter() {
		return padCharacter;
	}

	public int getPinBlockPinSize() {
		return getBlockSize();
	}

	/**
	 * The pin block template.
	 * 
	 * @return The pin block template.
	 */
	public byte[] getTemplate() {
		// The template is getBlockSize() bytes of the pad byte, so it is empty when the block size
		// is 0.
		byte[] template = new byte[getBlockSize()];
		Arrays.fill(template, getPadCharacter());
		return template;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	public void setInsertionOffsetNew(int pInsertionOffsetNew) {
		insertionOffsetNew = pInsertionOffsetNew;
	}

	public void setMaxCharacters(int maxCharacters) {
		this.maxCharacters = maxCharacters;
	}

	public void setMinCharacters(int minCharacters) {
		this.minCharacters = minCharacters;
	}

	public void setPadCharacter(byte padCharacter) {
		this.padCharacter = padCharacter;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// For example, an Ascii codec with min 4, max 8 and block size 0 prints "Ascii; min: 4;
		// max: 8". The block size part appears only when it is non-zero.
		builder.append(getType());
		builder.append("; min: "); //$NON-NLS-1$
		builder.append(getMinCharacters());
		builder.append("; max: "); //$NON-NLS-1$
		builder.append(getMaxCharacters());
		if (getBlockSize() != 0) {
			builder.append("; blockSize: "); //$NON-NLS-1$
			builder.append(getBlockSize());
		}
		return builder.toString();
	}

}
