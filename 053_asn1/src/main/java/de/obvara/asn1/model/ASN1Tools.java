package de.obvara.asn1.model;

import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.adapter.GenericAdapterFactory;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.PrettyPrinter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERApplicationSpecific;
import org.bouncycastle.asn1.DEROctetString;

/**
 * A few tools to access and navigate the ASN1 structure.
 * 
 */
public class ASN1Tools {

	/**
	 * Deep copy by DER round trip: the result is a fresh object decoded from the DER encoding of
	 * the input.
	 */
	public static ASN1Primitive copy(ASN1Primitive object) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeOn(out, object);
		out.close();
		// Bytes are re-read from the buffer just written, so no state is shared with the input
		// object.
		return new ASN1InputStream(out.toByteArray()).readObject();
	}

	/**
	 * Read an ASN1 object from a binary byte array.
	 * 
	 * @param buffer
	 *            The binary data providing the object
	 * @return The decoded ASN1 object
	 * @throws IOException
	 */
	public static ASN1Primitive create(byte[] buffer) throws IOException {
		if (buffer == null) {
			return null;
		}
		return create(new ByteArrayInputStream(buffer));
	}

	/**
	 * Read an ASN1 object from the stream contents. Only use this for data
	 * that has been generated as ASN1 object and stored in binary form.
	 * 
	 * @param stream
	 *            the stream containing serialized data of an ASN1 object
	 * @return The decoded ASN1 object or null on an unexpected
	 *         end-of-contents marker
	 * @throws IOException
	 */
	public static ASN1Primitive create(InputStream stream) throws IOException {
		// Reads only the first object; any bytes after it are left unread.
		ASN1InputStream inStream = new ASN1InputStream(stream);
		try {
			return inStream.readObject();
		} catch (IOException e) {
			// This specific decoder message is treated as no object instead of an error; any other
			// IOException is rethrown.
			if ("unexpected end-of-contents marker".equals(e.getMessage())) {
				return null;
			} else {
				throw e;
			}
		}
	}

	/**
	 * Read all ASN1 object from a binary byte array.
	 * 
	 * @param buffer
	 *            The binary data providing the objects
	 * @return The decoded ASN1 object list
	 * @throws IOException
	 */
	public static List<ASN1Primitive> createAll(byte[] buffer) throws IOException {
		if (buffer == null) {
			return Collections.emptyList();
		}
		return createAll(new ByteArrayInputStream(buffer));
	}

	/**
	 * Read all ASN1 data byte arrays into a single list of decoded objects.
	 * 
	 * @param dataArray
	 *            The data byte array to decode
	 * @return The list of decoded ASN1 objects
	 * @throws IOException
	 */
	public static List<ASN1Primitive> createAll(byte[][] dataArray) throws IOException {
		List<ASN1Primitive> result = new ArrayList<ASN1Primitive>();
		if (dataArray != null) {
			for (byte[] b : dataArray) {
				// Arrays that decode to null, such as null arrays, are skipped, so the result can
				// be shorter than the input.
				ASN1Primitive object = ASN1Tools.create(b);
				if (object != null) {
					result.add(object);
				}
			}
		}
		return result;
	}

	/**
	 * Read all ASN1 objects from the stream contents. Only use this for data
	 * that has been generated as ASN1 objects and stored in binary form next
	 * to each other.
	 * 
	 * @param stream
	 *            the stream containing serialized data of the ASN1 objects
	 * @return A list of ASN1 objects
	 * @throws IOException
	 */
	public static List<ASN1Primitive> createAll(InputStream stream) throws IOException {
		ASN1InputStream inStream = new ASN1InputStream(stream);
		List<ASN1Primitive> result = new ArrayList<ASN1Primitive>();
		try {
			ASN1Primitive object = inStream.readObject();
			// Reading stops when the decoder returns null at the end of the stream.
			while (object != null) {
				result.add(object);
				object = inStream.readObject();
			}
		} catch (EOFException e) {
			// A truncated trailing object is dropped, and the objects read before it are returned.
			if ("EOF found inside tag value.".equals(e.getMessage())) {
				// incomplete trailing data is ignored
			} else {
				throw e;
			}
		} catch (IOException e) {
			// An end-of-contents marker also ends reading without failing; other errors are
			// rethrown.
			if ("unexpected end-of-contents marker".equals(e.getMessage())) {
				// stop reading, keep the objects read so far
			} else {
				throw e;
			}
		}
		return result;
	}

	public static <D> D decodeObject(ASN1Encodable object, @SuppressWarnings("unused") Class<D> type) throws IOException {
		// The decoder is looked up through the adapter registry for the runtime type of the
		// object; see registerDecoder.
		IASN1Decoder<D, ? super ASN1Encodable> decoder = AdapterTools.getAdapter(object, IASN1Decoder.class, null);
		if (decoder == null) {
			throw new IOException("No decoder available for object of type " + object.getClass().getName());
		}
		return decoder.decode(object);
	}

	@SuppressWarnings("unchecked")
	public static <D, E extends ASN1Encodable> E encodeObject(D object) throws IOException {
		// The encoder is looked up for the runtime type of the object; see registerEncoder.
		IASN1Encoder<? super D, E> encoder = AdapterTools.getAdapter(object, IASN1Encoder.class, null);
		if (encoder == null) {
			throw new IOException("No encoder available for object of type " + object.getClass().getName());
		}
		return encoder.encode(object);
	}

	/**
	 * Pads the list with nulls so that index becomes a valid position, e.g. size 1 and index 3
	 * adds three nulls for a size of 4.
	 */
	protected static void ensureSize(List<ASN1Encodable> target, int index) {
		for (int ii = target.size(); ii <= index; ii++) {
			target.add(null);
		}
	}

	/**
	 * Create an ASN1 object from binary data and return the contained octet
	 * string without the header. If the data cannot be decoded into an ASN1
	 * OCTET STRING an IOException is thrown.
	 * 
	 * @param data
	 *            The binary ASN1 object data
	 * 
	 * @return The octets contained in the string object or null.
	 * @throws IOException
	 */
	public static byte[] getASN1OctetStringOctets(byte[] data) throws IOException {
		// Null or empty input yields null instead of an exception.
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			// Decoding to a type other than OCTET STRING fails the cast and is reported as an
			// IOException.
			ASN1OctetString octetString = (ASN1OctetString) create(data);
			return octetString.getOctets();
		} catch (ClassCastException e) {
			throw new IOException("not a decodable ASN.1 OctetString");
		}
	}

	/**
	 * Returns the names whose bit is set, in names order; bits beyond the names array are ignored.
	 */
	public static List<String> getBitStringFlags(byte[] bitstring, String[] names) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			if (getBitStringValue(bitstring, i)) {
				result.add(names[i]);
			}
		}
		return result;
	}

	/**
	 * Bit 0 is the most significant bit of the first byte, e.g. index 10 reads byte 1 with mask
	 * 0x20. Indexes past the data read as false.
	 */
	public static boolean getBitStringValue(byte[] bitstring, int index) {
		int digit = index / 8;
		int bitNo = index % 8;
		if (bitstring.length <= digit) {
			return false;
		}
		// The bit number is counted from the high end of the byte, hence 7 - bitNo.
		byte v = (byte) (0x1 << (7 - bitNo));
		return (bitstring[digit] & v) != 0;
	}

	public static boolean isASN1ApplicationSpecific(ASN1Encodable object) {
		if (object == null) {
			return false;
		}
		return object.toASN1Primitive() instanceof DERApplicationSpecific;
	}

	/**
	 * A scalar is anything that is not a sequence, tagged object, set or
	 * application specific object.
	 */
	public static boolean isASN1Scalar(ASN1Encodable object) {
		// Null is not a scalar.
		if (object == null) {
			return false;
		}
		ASN1Primitive primitive = object.toASN1Primitive();
		if (isASN1Sequence(primitive)) {
			return false;
		}
		if (isASN1Tagged(primitive)) {
			return false;
		}
		if (isASN1Set(primitive)) {
			return false;
		}
		if (isASN1ApplicationSpecific(primitive)) {
			return false;
		}
		return true;
	}

	public static boolean isASN1Sequence(ASN1Encodable object) {
		if (object == null) {
			return false;
		}
		return object.toASN1Primitive() instanceof ASN1Sequence;
	}

	public static boolean isASN1Set(ASN1Encodable object) {
		if (object == null) {
			return false;
		}
		return object.toASN1Primitive() instanceof ASN1Set;
	}

	public static boolean isASN1Tagged(ASN1Encodable object) {
		if (object == null) {
			return false;
		}
		return object.toASN1Primitive() instanceof ASN1TaggedObject;
	}

	public static boolean isInstanceOf(ASN1Encodable object, Class<?> clazz) {
		if (object == null) {
			return false;
		}
		return clazz.isInstance(object.toASN1Primitive());
	}

	public static void printBitStringFlags(PrettyPrinter printer, byte[] bitstring, String[] names) {
		printer.appendString("["); //$NON-NLS-1$
		printer.appendString(HexTools.bytesToHexString(bitstring));
		printer.appendString("] - "); //$NON-NLS-1$
		boolean hasPrinted = false;
		for (int i = 0; i < names.length; i++) {
			if (getBitStringValue(bitstring, i)) {
				if (hasPrinted) {
					printer.appendString(", "); //$NON-NLS-1$
				}
				printer.appendString(names[i]);
				hasPrinted = true;
			}
		}
	}

	public static void printBitStringFlags(Writer writer, byte[] bitstring, String[] names) throws IOException {
		boolean hasPrinted = false;
		for (int i = 0; i < names.length; i++) {
			if (getBitStringValue(bitstring, i)) {
				if (hasPrinted) {
					writer.write(", "); //$NON-NLS-1$
				}
				writer.write(names[i]);
				hasPrinted = true;
			}
		}
	}

	public static void registerDecoder(Class<?> target, IASN1Decoder<?, ?> decoder) {
		new GenericAdapterFactory<Object>(target, IASN1Decoder.class, decoder).register();
	}

	public static void registerEncoder(Class<?> target, IASN1Encoder<?, ?> encoder) {
		new GenericAdapterFactory<Object>(target, IASN1Encoder.class, encoder).register();
	}

	public static ASN1Integer toASN1Integer(ASN1Encodable object) {
		if (object == null) {
			return null;
		}
		ASN1Primitive primitive = object.toASN1Primitive();
		if (primitive instanceof ASN1Integer) {
			return (ASN1Integer) primitive;
		}
		if (primitive instanceof ASN1OctetString) {
			// Octets are read as a signed two's-complement big-endian number, so 0xFF gives -1;
			// empty octets make BigInteger throw NumberFormatException.
			return new ASN1Integer(new BigInteger(((ASN1OctetString) primitive).getOctets()));
		}
		if (primitive instanceof ASN1Enumerated) {
			// ENUMERATED values are converted to an INTEGER with the same numeric value.
			return new ASN1Integer(((ASN1Enumerated) primitive).getValue());
		}
		return null;
	}

	public static ASN1ObjectIdentifier toASN1ObjectIdentifier(ASN1Encodable object) {
		if (object == null) {
			return null;
		}
		ASN1Primitive primitive = object.toASN1Primitive();
		if (primitive instanceof ASN1ObjectIdentifier) {
			return ASN1ObjectIdentifier.getInstance(primitive);
		}
		return null;
	}

	public static ASN1OctetString toASN1OctetString(ASN1Encodable object) {
		if (object == null) {
			return null;
		}
		ASN1Primitive primitive = object.toASN1Primitive();
		if (primitive instanceof ASN1OctetString) {
			return (ASN1OctetString) primitive;
		}
		if (primitive instanceof ASN1Integer) {
			// The integer is stored in two's-complement form with a sign byte where needed, so 255
			// becomes 00 FF.
			return new DEROctetString(((ASN1Integer) primitive).getValue().toByteArray());
		}
		return null;
	}

	public static byte[] toByteArray(ASN1Encodable... objects) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeOn(out, objects);
		return out.toByteArray();
	}

	public static byte[] toByteArray(List<ASN1Encodable> objects) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeOn(out, objects);
		return out.toByteArray();
	}

	public static boolean toStringPrimitive(PrettyPrinter printer, Object value) {
		// Holders are left to their own printing; false tells the caller nothing was written.
		if (value instanceof ASN1Based) {
			return false;
		}
		if (value instanceof ASN1Encodable) {
			ASN1Primitive primitive = ((ASN1Encodable) value).toASN1Primitive();
			if (primitive instanceof ASN1Null) {
				printer.appendString("NULL"); //$NON-NLS-1$
			} else if (primitive instanceof ASN1OctetString) {
				printer.appendString(HexTools.bytesToHexString(((ASN1OctetString) primitive).getOctets()));
			} else if (primitive instanceof ASN1String) {
				printer.appendString(((ASN1String) primitive).getString());
			} else if (primitive instanceof ASN1Boolean) {
				printer.appendString(((ASN1Boolean) primitive).toString());
			} else if (primitive instanceof ASN1ObjectIdentifier) {
				printer.appendString(((ASN1ObjectIdentifier) primitive).getId());
			} else if (primitive instanceof ASN1Integer) {
				printer.appendString(String.valueOf(((ASN1Integer) primitive).getValue()));
			} else if (primitive instanceof DERApplicationSpecific) {
				printer.appendString(String.valueOf(((DERApplicationSpecific) primitive).getApplicationTag()));
				printer.appendString("-"); //$NON-NLS-1$
				printer.appendString(HexTools.bytesToHexString(((DERApplicationSpecific) primitive).getContents()));
			} else if (primitive instanceof ASN1TaggedObject) {
				printer.appendString(String.valueOf(((ASN1TaggedObject) primitive).getTagNo()));
				printer.appendString("-"); //$NON-NLS-1$
				printer.appendString(String.valueOf(((ASN1TaggedObject) primitive).getObject()));
			} else if (primitive instanceof ASN1Sequence) {
				Enumeration<?> elements = ((ASN1Sequence) primitive).getObjects();
				int index = 0;
				while (elements.hasMoreElements()) {
					ASN1Encodable element = (ASN1Encodable) elements.nextElement();
					printer.appendMember("" + index, element, null); //$NON-NLS-1$
					index++;
				}
			} else if (primitive instanceof ASN1Set) {
				Enumeration<?> elements = ((ASN1Set) primitive).getObjects();
				int index = 0;
				while (elements.hasMoreElements()) {
					ASN1Encodable element = (ASN1Encodable) elements.nextElement();
					printer.appendMember("" + index, element, null); //$NON-NLS-1$
					index++;
				}
			} else {
				// Any other primitive is printed as the hex of its full encoding, or <error> if
				// encoding fails.
				printer.appendString("["); //$NON-NLS-1$
				try {
					printer.appendString(HexTools.bytesToHexString(primitive.getEncoded()));
				} catch (IOException e) {
					printer.appendString("<error>"); //$NON-NLS-1$
				}
				printer.appendString("]"); //$NON-NLS-1$
			}
			// True means the value was an ASN.1 object and has been printed.
			return true;
		}
		return false;
	}

	/**
	 * Write 0..n ASN1 encodables to an {@link OutputStream}.
	 * 
	 * @param out
	 *            The output stream to write to
	 * @param elements
	 *            The elements
	 * @throws IOException
	 */
	public static void writeOn(OutputStream out, ASN1Encodable... elements) throws IOException {
		// Null elements are skipped, and the objects are concatenated with no separator in DER
		// form.
		for (ASN1Encodable encodable : elements) {
			if (encodable == null) {
				continue;
			}
			// A new DER writer is used for each element and flushed so its bytes reach out before
			// the next element; out itself is not closed.
			ASN1OutputStream asn1Out = ASN1OutputStream.create(out, ASN1Encoding.DER);
			asn1Out.writeObject(encodable);
			asn1Out.flush();
		}
	}

	/**
	 * Write 0..n ASN1 encodables to an {@link OutputStream}.
	 * 
	 * @param out
	 *            The output stream to write to
	 * @param elements
	 *            The elements
	 * @throws IOException
	 */
	public static void writeOn(OutputStream out, List<ASN1Encodable> elements) throws IOException {
		// Same as the varargs form: nulls are skipped, and each element is written as DER and
		// flushed.
		for (ASN1Encodable encodable : elements) {
			if (encodable == null) {
				continue;
			}
			ASN1OutputStream asn1Out = ASN1OutputStream.create(out, ASN1Encoding.DER);
			asn1Out.writeObject(encodable);
			asn1Out.flush();
		}
	}

}
