package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;

/**
 * PKCS#15 / ISO 7816-15 path to a file on the card:
 * 
 * <pre>
 * Path ::= SEQUENCE {
 *   efidOrPath OCTET STRING,
 *   index      INTEGER OPTIONAL,
 *   length     [0] INTEGER OPTIONAL }
 * </pre>
 * 
 * A path of two bytes is a file id relative to the current DF, longer paths starting with 3F00 are
 * absolute.
 */
public class Path extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<Path> {
	}

	public static final Factory FACTORY = new Factory();

	public Path() {
		super();
	}

	/**
	 * The number of bytes of the object within the file or -1.
	 */
	public int getLength() {
		// The search starts at child 1, after efidOrPath.
		ASN1ValueHolder vh = getValueHolder().getNextTagged(1, 0);
		if (vh != null) {
			ASN1TaggedObject tagged = (ASN1TaggedObject) vh.toASN1Primitive();
			// Some cards tag the length explicitly; then the base is an INTEGER. intValueExact
			// throws ArithmeticException beyond int range.
			if (tagged.getBaseObject().toASN1Primitive() instanceof ASN1Integer explicitInteger) {
				return explicitInteger.intValueExact();
			}
			// Standard form: implicit [0] INTEGER.
			return ASN1Integer.getInstance(tagged, false).intValueExact();
		}
		return -1;
	}

	/**
	 * The offset of the object within the file or -1.
	 */
	public int getIndex() {
		// The first untagged INTEGER after efidOrPath is the index; values beyond int range throw
		// ArithmeticException.
		ASN1ValueHolder vh = getValueHolder().getNextTyped(1, ASN1Integer.class);
		if (vh != null) {
			return vh.toDERInteger().intValueExact();
		}
		return -1;
	}

	/**
	 * The file id or path bytes.
	 */
	public byte[] getPathString() {
		// A holder that is not a SEQUENCE is taken as a bare OCTET STRING path.
		ASN1ValueHolder vh = getValueHolder().isSequence()
				? getValueHolder().getNextTyped(0, ASN1OctetString.class)
				: getValueHolder();
		if (vh != null && vh.toASN1Primitive() instanceof ASN1OctetString) {
			return ((ASN1OctetString) vh.toASN1Primitive()).getOctets();
		}
		return null;
	}

	public void setPathString(byte[] path) {
		// Replaces child 0, the efidOrPath, of an existing SEQUENCE; index and length are kept.
		getValueHolder().setChild(0, new DEROctetString(path));
	}

	/**
	 * The card file selector of the path, or null if the path is empty (meaning the current DF).
	 */
	public CardFileSelector toCardFileSelector() {
		byte[] bytes = getPathString();
		// An empty path selects the current DF, which has no selector here.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return new CardFilePath(bytes);
	}

	@Override
	public void toString(PrettyPrinter printer) {
		byte[] bytes = getPathString();
		printer.appendMember("path", bytes == null ? null : HexTools.bytesToHexString(bytes), null); //$NON-NLS-1$
		printer.appendMember("index", getIndex(), null); //$NON-NLS-1$
		printer.appendMember("length", getLength(), null); //$NON-NLS-1$
	}
}
