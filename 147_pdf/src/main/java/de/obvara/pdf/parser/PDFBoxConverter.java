package de.obvara.pdf.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSObjectKey;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSString;

/**
 * Converts objects read by Apache PDFBox into our COS objects (keeping the
 * references as references) and simple direct objects back.
 */
public final class PDFBoxConverter {

	/**
	 * Only static methods; never instantiated.
	 */
	private PDFBoxConverter() {
	}

	/**
	 * Our element for a PDFBox object; references are resolved by resolver.
	 */
	public static COSDocumentElement fromPDFBox(
			org.apache.pdfbox.cos.COSBase base,
			COSObjectParser.IReferenceResolver resolver) throws IOException {
		// A Java null and the PDFBox null both become our null.
		if (base == null || base instanceof org.apache.pdfbox.cos.COSNull) {
			return COSNull.create();
		}
		if (base instanceof org.apache.pdfbox.cos.COSObject) {
			org.apache.pdfbox.cos.COSObject ref = (org.apache.pdfbox.cos.COSObject) base;
			// The object number is narrowed from long to int.
			COSObjectKey key = new COSObjectKey((int) ref.getObjectNumber(),
					ref.getGenerationNumber());
			if (resolver == null) {
				// Without a resolver the reference is followed and converted inline, so an object
				// reached twice becomes two separate copies.
				return fromPDFBox(ref.getObject(), null);
			}
			COSDocumentElement result = resolver.resolve(key);
			// An unresolvable reference becomes null.
			return result == null ? COSNull.create() : result;
		}
		if (base instanceof org.apache.pdfbox.cos.COSName) {
			return COSName.create(((org.apache.pdfbox.cos.COSName) base)
					.getName());
		}
		if (base instanceof org.apache.pdfbox.cos.COSString) {
			org.apache.pdfbox.cos.COSString s = (org.apache.pdfbox.cos.COSString) base;
			// The hex flag is kept so the string is written back as hex.
			return s.getForceHexForm() ? COSString.createHex(s.getBytes())
					: COSString.create(s.getBytes());
		}
		if (base instanceof org.apache.pdfbox.cos.COSInteger) {
			return COSInteger.create(((org.apache.pdfbox.cos.COSInteger) base)
					.longValue());
		}
		if (base instanceof org.apache.pdfbox.cos.COSFloat) {
			float f = ((org.apache.pdfbox.cos.COSFloat) base).floatValue();
			// Float.toString gives the shortest decimal for the float, so 0.1f becomes 0.1, not
			// 0.10000000149011612.
			return COSFixed.create(Double.parseDouble(Float.toString(f)));
		}
		if (base instanceof org.apache.pdfbox.cos.COSBoolean) {
			return COSBoolean.create(((org.apache.pdfbox.cos.COSBoolean) base)
					.getValue());
		}
		if (base instanceof org.apache.pdfbox.cos.COSArray) {
			org.apache.pdfbox.cos.COSArray a = (org.apache.pdfbox.cos.COSArray) base;
			COSArray result = COSArray.create(a.size());
			for (int i = 0; i < a.size(); i++) {
				result.basicAddSilent(fromPDFBox(a.get(i), resolver));
			}
			return result;
		}
		if (base instanceof org.apache.pdfbox.cos.COSStream) {
			org.apache.pdfbox.cos.COSStream s = (org.apache.pdfbox.cos.COSStream) base;
			COSDictionary dict = convertDict(s, resolver);
			COSStream result = COSStream.create(dict);
			// Raw, still encoded bytes; /Filter stays in the dictionary, so data and filter agree.
			try (InputStream in = s.createRawInputStream()) {
				result.basicSetEncodedBytes(in.readAllBytes());
			}
			return result;
		}
		if (base instanceof org.apache.pdfbox.cos.COSDictionary) {
			return convertDict((org.apache.pdfbox.cos.COSDictionary) base,
					resolver);
		}
		// Any other PDFBox type becomes null.
		return COSNull.create();
	}

	private static COSDictionary convertDict(
			org.apache.pdfbox.cos.COSDictionary d,
			COSObjectParser.IReferenceResolver resolver) throws IOException {
		COSDictionary result = COSDictionary.create(d.size());
		for (Map.Entry<org.apache.pdfbox.cos.COSName, org.apache.pdfbox.cos.COSBase> entry : d
				.entrySet()) {
			result.basicPutSilent(COSName.constant(entry.getKey().getName()),
					fromPDFBox(entry.getValue(), resolver));
		}
		return result;
	}

	/**
	 * A PDFBox copy of object and everything it reaches (streams with their
	 * encoded data; objects reached twice are shared).
	 */
	public static org.apache.pdfbox.cos.COSBase toPDFBox(COSObject object) {
		return toPDFBox(object,
				new java.util.IdentityHashMap<COSObject, org.apache.pdfbox.cos.COSBase>());
	}

	private static org.apache.pdfbox.cos.COSBase toPDFBox(COSObject object,
			Map<COSObject, org.apache.pdfbox.cos.COSBase> done) {
		// Keyed by identity: an object reached twice maps to one copy, while equal but distinct
		// objects get their own.
		if (object != null && done.containsKey(object)) {
			return done.get(object);
		}
		if (object == null || object.isNull()) {
			return org.apache.pdfbox.cos.COSNull.NULL;
		}
		if (object instanceof COSName) {
			return org.apache.pdfbox.cos.COSName.getPDFName(object
					.stringValue());
		}
		if (object instanceof COSString) {
			return new org.apache.pdfbox.cos.COSString(
					((COSString) object).byteValue());
		}
		if (object instanceof COSInteger) {
			return org.apache.pdfbox.cos.COSInteger
					.get(((COSInteger) object).longValue());
		}
		if (object instanceof COSNumber) {
			// Non-integer numbers become float, so digits beyond float precision are lost.
			return new org.apache.pdfbox.cos.COSFloat(
					((COSNumber) object).floatValue());
		}
		if (object instanceof COSBoolean) {
			return org.apache.pdfbox.cos.COSBoolean
					.getBoolean(((COSBoolean) object).booleanValue());
		}
		if (object instanceof COSArray) {
			org.apache.pdfbox.cos.COSArray result = new org.apache.pdfbox.cos.COSArray();
			// Registered before the elements are converted so a cycle back to this array returns
			// the array under construction instead of recursing.
			done.put(object, result);
			for (COSObject o : ((COSArray) object).toList()) {
				result.add(toPDFBox(o, done));
			}
			return result;
		}
		if (object instanceof COSStream) {
			org.apache.pdfbox.cos.COSStream result = new org.apache.pdfbox.cos.COSStream();
			done.put(object, result);
			for (Map.Entry<COSName, COSObject> entry : ((COSStream) object)
					.getDict().entrySet()) {
				result.setItem(org.apache.pdfbox.cos.COSName
						.getPDFName(entry.getKey().stringValue()),
						toPDFBox(entry.getValue(), done));
			}
			try (java.io.OutputStream os = result.createRawOutputStream()) {
				// The encoded bytes are copied unchanged, matching the /Filter copied with the
				// dictionary.
				os.write(((COSStream) object).getEncodedBytes());
			} catch (IOException e) {
				// Wrapped unchecked because toPDFBox declares no IOException.
				throw new de.obvara.pdf.cos.COSRuntimeException(e.getMessage(), e);
			}
			return result;
		}
		if (object instanceof COSDictionary) {
			org.apache.pdfbox.cos.COSDictionary result = new org.apache.pdfbox.cos.COSDictionary();
			done.put(object, result);
			for (Map.Entry<COSName, COSObject> entry : ((COSDictionary) object)
					.entrySet()) {
				result.setItem(org.apache.pdfbox.cos.COSName
						.getPDFName(entry.getKey().stringValue()),
						toPDFBox(entry.getValue(), done));
			}
			return result;
		}
		// Any other type becomes null.
		return org.apache.pdfbox.cos.COSNull.NULL;
	}
}
