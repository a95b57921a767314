package de.obvara.pdf.writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import de.obvara.pdf.crypt.ISystemSecurityHandler;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSObjectKey;
import de.obvara.pdf.cos.COSObjectProxy;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSString;
import de.obvara.tools.randomaccess.IRandomAccess;

/**
 * Writes COS objects in PDF syntax to a random access. Space for
 * {@link COSObjectProxy} values is reserved and filled when
 * {@link #ended()} is called after the whole file is written.
 */
public class COSWriter {

	/**
	 * Upper-case hex digits indexed by a nibble value 0..15, shared by hex strings and the #XX
	 * escapes in names.
	 */
	private static final byte[] HEX = "0123456789ABCDEF" //$NON-NLS-1$
			.getBytes(StandardCharsets.US_ASCII);

	/**
	 * Write data as a hex string "&lt;...&gt;" to randomAccess.
	 */
	public static void basicWriteStringHex(IRandomAccess randomAccess,
			byte[] data) throws IOException {
		// Two output bytes per input byte plus the brackets, so {0x1F, 0xA0} gives "<1FA0>". The
		// mask after the shift keeps negative bytes in 0..15. Nothing is encrypted here, unlike
		// writeString.
		byte[] out = new byte[data.length * 2 + 2];
		out[0] = '<';
		for (int i = 0; i < data.length; i++) {
			out[1 + i * 2] = HEX[(data[i] >> 4) & 0xF];
			out[2 + i * 2] = HEX[data[i] & 0xF];
		}
		out[out.length - 1] = '>';
		randomAccess.write(out);
	}

	private final IRandomAccess randomAccess;

	private final ISystemSecurityHandler securityHandler;

	/**
	 * Proxies whose space is reserved but not yet filled; ended() empties the list.
	 */
	private final List<COSObjectProxy> proxies = new ArrayList<COSObjectProxy>();

	/**
	 * Keyed by identity, so two equal indirect objects keep separate offsets.
	 */
	private final Map<COSIndirectObject, Long> offsets = new IdentityHashMap<COSIndirectObject, Long>();

	private static final COSName CN_Type = COSName.constant("Type"); //$NON-NLS-1$

	private static final COSName CN_Metadata = COSName.constant("Metadata"); //$NON-NLS-1$

	/**
	 * True only while writeStream encrypts a metadata stream that the handler leaves plain.
	 */
	private boolean skipStreamEncryption;

	/** The key of the indirect object being written (for encryption). */
	private COSObjectKey currentKey;

	public COSWriter(IRandomAccess randomAccess,
			ISystemSecurityHandler securityHandler) {
		this.randomAccess = randomAccess;
		this.securityHandler = securityHandler;
	}

	/**
	 * The file is complete: let every proxy put its final object into its
	 * reserved space.
	 */
	public void ended() throws IOException {
		// A copy is iterated because a proxy fills its space by writing through this writer.
		for (COSObjectProxy proxy : new ArrayList<COSObjectProxy>(proxies)) {
			proxy.ended(this);
		}
		proxies.clear();
	}

	/**
	 * The file offset each written indirect object starts at.
	 */
	public Map<COSIndirectObject, Long> getOffsets() {
		return offsets;
	}

	public IRandomAccess getRandomAccess() {
		return randomAccess;
	}

	public ISystemSecurityHandler getSecurityHandler() {
		return securityHandler;
	}

	public void write(byte[] bytes) throws IOException {
		randomAccess.write(bytes);
	}

	public void write(String text) throws IOException {
		randomAccess.write(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Write io as "n g obj ... endobj" at the current position.
	 */
	public void writeIndirectObject(COSIndirectObject io) throws IOException {
		COSObject object = io.dereference();
		// The offset is taken before the "n g obj" header, since that is where the object starts
		// in the file.
		offsets.put(io, randomAccess.getOffset());
		// Every string and stream written until the finally block is encrypted with this object's
		// number and generation. Objects written outside an indirect object stay plain.
		currentKey = io.getKey();
		try {
			write(io.getObjectNumber() + " " + io.getGenerationNumber() //$NON-NLS-1$
					+ " obj\n"); //$NON-NLS-1$
			writeObject(object);
			write("\nendobj\n"); //$NON-NLS-1$
		} finally {
			currentKey = null;
		}
	}

	/**
	 * Write object (a direct object; indirect objects held are written as
	 * references).
	 */
	public void writeObject(COSObject object) throws IOException {
		// A proxy is handled first because it may reserve bytes instead of writing content.
		if (object instanceof COSObjectProxy) {
			writeProxy((COSObjectProxy) object);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (object instanceof COSStream) {
			// the stream data follows directly, keep offsets exact
			writeStream((COSStream) object);
			return;
		}
		serialize(object, out);
		randomAccess.write(out.toByteArray());
	}

	protected void writeProxy(COSObjectProxy proxy) throws IOException {
		// With a positive length, exactly that many spaces are reserved and their offset kept, so
		// the final object must fit into them later. Otherwise the current object is written at
		// once, and null is written as "null".
		if (proxy.getLength() <= 0) {
			COSObject value = proxy.getObject();
			writeObject(value == null ? COSNull.NULL : value);
			return;
		}
		proxy.setPosition(randomAccess.getOffset());
		byte[] reserved = new byte[proxy.getLength()];
		java.util.Arrays.fill(reserved, (byte) ' ');
		randomAccess.write(reserved);
		proxies.add(proxy);
	}

	protected void writeStream(COSStream stream) throws IOException {
		// A stream of /Type /Metadata stays unencrypted when the handler does not encrypt
		// metadata. The flag is reset in finally so it never reaches the next stream.
		skipStreamEncryption = CN_Metadata.equals(stream.getDict().get(CN_Type))
				&& securityHandler != null && !securityHandler.isEncryptMetadata();
		byte[] data;
		try {
			// The data is encrypted first because /Length must give the size of the bytes written,
			// and encryption may change it.
			data = encryptStream(stream.getEncodedBytes());
		} finally {
			skipStreamEncryption = false;
		}
		COSDictionary dict = stream.getDict();
		write("<<"); //$NON-NLS-1$
		for (COSName key : dict.keySet()) {
			// The stored /Length is skipped and replaced below by the real length, so the key
			// never appears twice.
			if (key.equals(COSStream.DK_Length)) {
				continue;
			}
			writeElement(key);
			write(" "); //$NON-NLS-1$
			writeElement(dict.basicGet(key));
		}
		// The data sits between "stream\r\n" and "\r\nendstream"; these line endings are not
		// counted in /Length.
		write("/Length " + data.length + ">>\nstream\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		randomAccess.write(data);
		write("\r\nendstream"); //$NON-NLS-1$
	}

	protected void writeElement(COSDocumentElement element) throws IOException {
		if (element instanceof COSIndirectObject) {
			writeReference((COSIndirectObject) element);
		} else if (element == null) {
			write("null"); //$NON-NLS-1$
		} else {
			writeObject((COSObject) element);
		}
	}

	protected void writeReference(COSIndirectObject io) throws IOException {
		// An indirect object without a key has no number to reference, so it is written as null.
		if (io.getKey() == null) {
			write("null"); //$NON-NLS-1$
			return;
		}
		write(io.getObjectNumber() + " " + io.getGenerationNumber() + " R"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The serialized form of a direct object without proxies or streams.
	 */
	protected void serialize(COSObject object, ByteArrayOutputStream out)
			throws IOException {
		// On return the bytes are either buffered in out or already written to randomAccess; the
		// caller writes whatever is left in out.
		if (object == null || object.isNull()) {
			out.write(bytes("null")); //$NON-NLS-1$
		} else if (object instanceof COSName) {
			writeName((COSName) object, out);
		} else if (object instanceof COSString) {
			writeString((COSString) object, out);
		} else if (object instanceof COSNumber || object instanceof COSBoolean) {
			out.write(bytes(object.stringValue()));
		} else if (object instanceof COSArray || object instanceof COSDictionary) {
			// composites may hold proxies and streams: flush and write piecewise
			randomAccess.write(out.toByteArray());
			out.reset();
			// From here on the elements go straight to randomAccess and out stays empty, so the
			// caller's final write adds nothing.
			if (object instanceof COSArray) {
				write("["); //$NON-NLS-1$
				COSArray array = (COSArray) object;
				for (int i = 0; i < array.size(); i++) {
					// Elements are separated by single spaces, as in "[1 /A (x)]".
					if (i > 0) {
						write(" "); //$NON-NLS-1$
					}
					writeElement(array.basicGet(i));
				}
				write("]"); //$NON-NLS-1$
			} else {
				COSDictionary dict = (COSDictionary) object;
				write("<<"); //$NON-NLS-1$
				// Pairs are written as key, space, value with nothing between pairs, so {A:1, B:2}
				// gives "<</A 1/B 2>>"; each name starts with '/'.
				for (COSName key : dict.keySet()) {
					writeElement(key);
					write(" "); //$NON-NLS-1$
					writeElement(dict.basicGet(key));
				}
				write(">>"); //$NON-NLS-1$
			}
		} else if (object instanceof COSStream) {
			randomAccess.write(out.toByteArray());
			out.reset();
			writeStream((COSStream) object);
		} else {
			// Any other object type is written as null.
			out.write(bytes("null")); //$NON-NLS-1$
		}
	}

	protected static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	protected static void writeName(COSName name, ByteArrayOutputStream out) {
		// Bytes outside 0x21..0x7E, '#' itself and the delimiters are written as #XX, so the name
		// "A B" becomes "/A#20B".
		out.write('/');
		for (byte b : name.byteValue()) {
			int c = b & 0xFF;
			if (c < 0x21 || c > 0x7E || c == '#' || c == '/' || c == '('
					|| c == ')' || c == '<' || c == '>' || c == '['
					|| c == ']' || c == '{' || c == '}' || c == '%') {
				out.write('#');
				out.write(HEX[(c >> 4) & 0xF]);
				out.write(HEX[c & 0xF]);
			} else {
				out.write(c);
			}
		}
	}

	protected void writeString(COSString string, ByteArrayOutputStream out)
			throws IOException {
		// Encryption comes before escaping, so the escapes apply to the encrypted bytes.
		byte[] data = encryptString(string.byteValue());
		if (string.isHexMode()) {
			out.write('<');
			for (byte b : data) {
				out.write(HEX[(b >> 4) & 0xF]);
				out.write(HEX[b & 0xF]);
			}
			out.write('>');
			return;
		}
		// In literal form, parentheses and backslash get a backslash, CR and LF become \r and \n,
		// and bytes from 0x80 up are written raw.
		out.write('(');
		for (byte b : data) {
			int c = b & 0xFF;
			switch (c) {
			case '(':
			case ')':
			case '\\':
				out.write('\\');
				out.write(c);
				break;
			case '\r':
				out.write('\\');
				out.write('r');
				break;
			case '\n':
				out.write('\\');
				out.write('n');
				break;
			default:
				if (c < 0x20) {
					// other control characters as octal escapes
					out.write('\\');
					// Always three octal digits, so 0x09 becomes \011 and a following digit cannot
					// join the escape.
					out.write('0' + ((c >> 6) & 7));
					out.write('0' + ((c >> 3) & 7));
					out.write('0' + (c & 7));
				} else {
					out.write(c);
				}
			}
		}
		out.write(')');
	}

	/**
	 * The string bytes as written (encrypted for the current object when a
	 * security handler is set).
	 */
	protected byte[] encryptString(byte[] data) throws IOException {
		// Without a handler, or outside writeIndirectObject, strings stay plain.
		if (securityHandler == null || currentKey == null) {
			return data;
		}
		return SecurityHandlerBridge.encryptString(securityHandler,
				currentKey, data);
	}

	/**
	 * The stream bytes as written (encrypted for the current object when a
	 * security handler is set).
	 */
	protected byte[] encryptStream(byte[] data) throws IOException {
		// The same rule as for strings, plus the metadata flag set in writeStream.
		if (securityHandler == null || currentKey == null || skipStreamEncryption) {
			return data;
		}
		return SecurityHandlerBridge.encryptStream(securityHandler,
				currentKey, data);
	}
}
