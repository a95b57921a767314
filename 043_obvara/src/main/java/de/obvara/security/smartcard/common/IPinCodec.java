/*
 * The contract for PIN codecs. A codec turns a PIN's characters into a PIN block and reports the
 * block's layout as plain numbers: format, justification, position, unit and the length field. It
 * also gives the minimum and maximum PIN lengths, the pad byte and an empty template.
 */
package de.obvara.security.smartcard.common;

/**
 * The PIN codec interface used to generate PIN blocks.
 * 
 * 
 * 
 */
public interface IPinCodec extends Cloneable {
	/**
	 * These constants are the values that the shown codecs return from getType.
	 */
	public final static String ASCII = "Ascii"; //$NON-NLS-1$

	public final static String BCD = "BCD"; //$NON-NLS-1$

	public final static String FORMAT1 = "Format1"; //$NON-NLS-1$

	public final static String FORMAT2 = "Format2"; //$NON-NLS-1$

	/**
	 * Redeclared as public so that callers can copy a codec through the interface.
	 */
	public Object clone();

	public byte[] encode(char[] pin);

	public int getApduDataSize();

	public int getBlockSize();

	public int getFormatFormat();

	public int getFormatJustification();

	public int getFormatPosition();

	public int getFormatUnit();

	public int getInsertionOffsetNew(boolean currentPinEntered);

	public int getMaxCharacters();

	public int getMinCharacters();
	
	public int getOffsetForVerify();

	public byte getPadCharacter();

	public int getPinBlockPinLengthSize();

	public int getPinBlockPinSize();

	public int getPinLengthPosition();

	public int getPinLengthUnit();

	public byte[] getTemplate();

	public String getType();
}
