package de.obvara.security.smartcard.app.filesystem;

import de.obvara.tools.hex.HexTools;

import java.util.Arrays;

/**
 * A direct identifier of a file in the card file system.
 * <p>
 * A CardFile can be identified by one or two bytes.
 * <p>
 * This class provides a simple way to manage these file references in an
 * efficient and type save way. It provides a number of different constructors
 * to create instances for specific parameters.
 */
public class CardFileId extends CardFileSelector {

	/**
	 * Both constants go through the hex string constructor, so each holds two bytes; isAbsolute
	 * compares against MF.
	 */
	final static public CardFileId MF = new CardFileId("3F00");
	final static public CardFileId CURRENT = new CardFileId("3FFF");

	private final byte[] file;

	/**
	 * The persistent file id for a transparent file in the current DF.
	 * 
	 * @param shortId
	 *            The short id byte.
	 */
	public CardFileId(byte shortId) {
		// One byte short id; getLowByte on such an instance throws ArrayIndexOutOfBoundsException.
		this.file = new byte[1];
		this.file[0] = shortId;
	}

	/**
	 * The persistent file id for a transparent file in the current DF.
	 * 
	 * @param hi
	 *            The MSB.
	 * @param low
	 *            The LSB.
	 */
	public CardFileId(byte hi, byte low) {
		this.file = new byte[2];
		this.file[0] = hi;
		this.file[1] = low;
	}

	/**
	 * The persistent file id for a transparent file in the current DF.
	 * <p>
	 * Depending on the internal structure of the file, a File Id can be one or
	 * two bytes long. This constructor accepts byte[] arrays of one or two
	 * bytes.
	 * 
	 * @param bytes
	 *            The persistent file id.
	 */
	public CardFileId(byte[] bytes) {
		// Only lengths 1 and 2 pass; null and empty arrays are rejected like overlong ones.
		if (bytes == null || bytes.length > 2 || bytes.length < 1) {
			throw new IllegalArgumentException("a CardFile must be 1 or 2 bytes long");//$NON-NLS-1$
		}
		// Cloned so later changes to the caller's array cannot alter this id or its hash code.
		this.file = bytes.clone();
	}

	/**
	 * The persistent file id for a transparent file in the current DF.
	 * <p>
	 * This is a simple way to describe files on the card up to 8bit.
	 * 
	 * @param shortId
	 *            The file id.
	 */
	public CardFileId(int shortId) {
		// The cast keeps only the low 8 bits, so values above 255 wrap silently, e.g. 0x1FF
		// becomes 0xFF.
		this((byte) shortId);
	}

	/**
	 * The persistent file id for a transparent file in the current DF.
	 * <p>
	 * This is a simple way to describe files on the card up to 16bit (usually
	 * displayed as 4 hex digits).
	 * 
	 * @param hi
	 *            The MSB of the file id.
	 * @param low
	 *            The LSB of the file id.
	 */
	public CardFileId(int hi, int low) {
		this((byte) hi, (byte) low);
	}

	/**
	 * The persistent file id for a transparent file in the current DF.
	 * <p>
	 * The Short File Id of a file can be printed as 1 or 2 byte numeric id. It
	 * is often a fixed hex string for specific files.
	 * 
	 * @param file
	 *            The file id.
	 */
	public CardFileId(String file) {
		// Unlike the byte[] constructor there is no length check here, so a string such as
		// "3F002F02" yields a four byte id.
		this.file = HexTools.hexStringToBytes(file);
	}

	/**
	 * Create a copy of this instance.
	 * <p>
	 * Normally this would not be needed as an instance is completely immutable.
	 * This method can be used to force the instantiation of a clone if e.g.
	 * some security aspects are involved.
	 * 
	 * @return A fresh copy of this object.
	 */
	public CardFileId copy() {
		// Goes through the checked constructor, so an id built from a string longer than two bytes
		// makes this throw.
		return new CardFileId(this.file);
	}

	/**
	 * True if this "equals" <code>obj</code> .
	 * <p>
	 * These objects are equals only if they point to the same end point.
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality is by byte content only, so a one byte id never equals a two byte id with the
		// same leading byte.
		if (obj instanceof CardFileId) {
			return Arrays.equals(file, ((CardFileId) obj).file);
		} else {
			return false;
		}
	}

	/**
	 * The persistent file id as byte[] array.
	 * 
	 * @return The persistent file id as byte[] array.
	 */
	public byte[] getBytes() {
		return file.clone();
	}

	/**
	 * A CardFileId can be considered a FileId itself.
	 * 
	 * @return {@code this}.
	 */
	@Override
	public CardFileId getFileId() {
		return this;
	}

	/**
	 * fileId does not contain a fileName.
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public CardFileName getFileName() {
		return null;
	}

	/**
	 * As a CardFileId is a simple relative id for one of the files in a
	 * directory the path of an id only has one element (as opposed to some
	 * getFilePath of more complicated description files).
	 * 
	 * @return A new subclass of the FilePath containing this file.
	 */
	@Override
	public CardFilePath getFilePath() {
		return new CardFilePath(this);
	}

	/**
	 * @return The MSB.
	 */
	public byte getHiByte() {
		return file[0];
	}

	/**
	 * @return The LSB.
	 */
	public byte getLowByte() {
		// Valid only for two byte ids; check isShort first.
		return file[1];
	}

	/**
	 * @return Always <code>null</code>
	 */
	@Override
	public CardFileSelector getParent() {
		return null;
	}

	/**
	 * @return The persistent short file id if it fits into a single byte (or
	 *         the MSB else).
	 */
	public byte getShortId() {
		// For a two byte id this returns the high byte, the same as getHiByte.
		return file[0];
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(file);
	}

	/**
	 * The Master File is always absolute.
	 * 
	 * @return True for the "MasterFile".
	 */
	@Override
	public boolean isAbsolute() {
		// Only the exact two bytes of MF count as absolute; any other id, including CURRENT, is
		// relative.
		return equals(MF);
	}

	/**
	 * True if this file has a short id.
	 * <p>
	 * This file id is printed as 2 character hex string.
	 * 
	 * @return True if the id of this file has less than 2 bytes.
	 */
	public boolean isShort() {
		return file.length == 1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CardFileSelector resolve(CardFileSelector other) {
		if (other == null) {
			return null;
		}
		if (other.isAbsolute()) {
			return other;
		}
		// Relative other is appended after this id, e.g. 5000 resolved with 2F02 gives the path
		// 5000:2F02.
		return new CardFilePath(this).append(other.getFilePath());
	}

	/**
	 * A symbolic string representation of the id. The short or long id is
	 * printed as hex string (e.g. "2F02" or "3F00").
	 * 
	 * @return A symbolic string representation of this instance.
	 */
	@Override
	public String toString() {
		// Prints the bytes as given, so a one byte id shows 2 hex digits and a two byte id 4.
		return HexTools.bytesToHexString(file);
	}

}
