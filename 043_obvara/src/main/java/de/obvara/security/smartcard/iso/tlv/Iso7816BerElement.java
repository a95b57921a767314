package de.obvara.security.smartcard.iso.tlv;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvInputStream;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A {@link TlvElement} in the BER-TLV encoding of ISO/IEC 7816-4 (clause 5.2).
 * <p>
 * The identifier holds all tag bytes as one big endian number, so the two byte
 * tag 5F 20 has the identifier 0x5F20. The length is encoded in short form
 * (up to 127) or in long form 0x81 .. 0x84 followed by one to four length
 * bytes.
 */
public class Iso7816BerElement extends TlvElement {

	/**
	 * Parse the first BER-TLV element in {@code length} bytes of {@code bytes}
	 * from {@code offset}.
	 * 
	 * @param bytes
	 * @param offset
	 * @param length
	 * @return The first element or null if there is none (no data or padding
	 *         only).
	 * @throws IOException
	 *             If the data is no valid BER-TLV encoding
	 */
	public static Iso7816BerElement parseElement(byte[] bytes, int offset,
			int length) throws IOException {
		// Null data gives null, just as empty or padding-only data does.
		if (bytes == null) {
			return null;
		}
		Iso7816BerInputStream is = new Iso7816BerInputStream(bytes, offset,
				length);
		return (Iso7816BerElement) is.readElement();
	}

	/**
	 * Parse all BER-TLV elements in {@code length} bytes of {@code bytes} from
	 * {@code offset}.
	 * 
	 * @param bytes
	 * @param offset
	 * @param length
	 * @return The template holding the elements in order.
	 * @throws IOException
	 *             If the data is no valid BER-TLV encoding
	 */
	public static TlvTemplate parseTemplate(byte[] bytes, int offset,
			int length) throws IOException {
		// Null data gives an empty template, not an error.
		if (bytes == null) {
			return new TlvTemplate();
		}
		return new TlvTemplate(new Iso7816BerInputStream(bytes, offset, length));
	}

	/**
	 * The tag bytes of {@code identifier}, big endian without leading zero
	 * bytes (at least one byte).
	 * 
	 * @param identifier
	 * @return The tag bytes
	 */
	public static byte[] encodeTag(int identifier) {
		// Counts the tag bytes, at least one: 0x9F gives 1 and 0x5F20 gives 2. Because the shift
		// is unsigned, a negative identifier gives 4.
		int count = 1;
		for (int rest = identifier >>> 8; rest != 0; rest >>>= 8) {
			count++;
		}
		byte[] tag = new byte[count];
		// Fills from the last index, so 0x5F20 becomes tag[0] = 0x5F and tag[1] = 0x20.
		for (int i = count - 1; i >= 0; i--) {
			tag[i] = (byte) identifier;
			identifier >>>= 8;
		}
		return tag;
	}

	/**
	 * The BER length encoding of {@code length}.
	 * 
	 * @param length
	 * @return The length bytes
	 */
	public static byte[] encodeLength(int length) {
		if (length < 0) {
			throw new IllegalArgumentException("negative length " + length); //$NON-NLS-1$
		}
		// Examples: 127 gives 7F, 200 gives 81 C8, 0x1234 gives 82 12 34.
		if (length < 0x80) {
			return new byte[] { (byte) length };
		}
		if (length <= 0xff) {
			return new byte[] { (byte) 0x81, (byte) length };
		}
		if (length <= 0xffff) {
			return new byte[] { (byte) 0x82, (byte) (length >>> 8), (byte) length };
		}
		if (length <= 0xffffff) {
			return new byte[] { (byte) 0x83, (byte) (length >>> 16),
					(byte) (length >>> 8), (byte) length };
		}
		// Anything above 0xFFFFFF takes four bytes after 0x84. Integer.MAX_VALUE is the largest
		// length that can occur.
		return new byte[] { (byte) 0x84, (byte) (length >>> 24),
				(byte) (length >>> 16), (byte) (length >>> 8), (byte) length };
	}

	public Iso7816BerElement(int identifier, byte[] value) {
		super(identifier, value);
	}

	public Iso7816BerElement(int identifier, byte[] buffer, int offset,
			int length) {
		super(identifier, buffer, offset, length);
	}

	/**
	 * An element holding the encoding of {@code template} as its value.
	 * 
	 * @param identifier
	 * @param template
	 */
	public Iso7816BerElement(int identifier, TlvTemplate template) {
		this(identifier, template.getEncoded());
	}

	@Override
	protected TlvInputStream createInputStream(byte[] bytes, int offset,
			int length) {
		return new Iso7816BerInputStream(bytes, offset, length);
	}

	@Override
	public byte[] getEncoded() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Tag, then length, then value. The length written is getLength(), which must match the
		// value bytes written.
		os.writeBytes(encodeTag(getIdentifier()));
		os.writeBytes(encodeLength(getLength()));
		os.writeBytes(getValue());
		return os.toByteArray();
	}

	/**
	 * The first tag byte.
	 */
	protected int getFirstTagByte() {
		// Class and constructed bits come from the first tag byte only. For 0x5F20 that byte is
		// 0x5F, giving class 0x40 and primitive; for 0x7F49 it is 0x7F, giving constructed.
		return encodeTag(getIdentifier())[0] & 0xff;
	}

	/**
	 * The class of the tag (bits 8 and 7 of the first tag byte): 0x00
	 * universal, 0x40 application, 0x80 context specific, 0xC0 private.
	 * 
	 * @return The tag class
	 */
	public int getTagClass() {
		return getFirstTagByte() & 0xc0;
	}

	/**
	 * true if the element is constructed (bit 6 of the first tag byte), that
	 * is, its value is a sequence of BER-TLV elements.
	 * 
	 * @return true if constructed
	 */
	public boolean isConstructed() {
		return (getFirstTagByte() & 0x20) != 0;
	}

}
