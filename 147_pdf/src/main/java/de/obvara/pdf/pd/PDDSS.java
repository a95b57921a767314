package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * The document security store (/DSS of the catalog): certificates, CRLs and OCSP responses
 * needed to validate the signatures of a document, each in a stream of its own.
 */
public class PDDSS extends PDObject {

	public static final COSName DK_Certs = COSName.constant("Certs"); //$NON-NLS-1$

	public static final COSName DK_CRLs = COSName.constant("CRLs"); //$NON-NLS-1$

	public static final COSName DK_OCSPs = COSName.constant("OCSPs"); //$NON-NLS-1$

	/** The validation related information per signature. */
	public static final COSName DK_VRI = COSName.constant("VRI"); //$NON-NLS-1$

	public static final MetaClass<PDDSS> META = new MetaClass<>(PDDSS.class);

	protected PDDSS(COSObject object) {
		super(object);
	}

	/**
	 * Add <code>bytes</code> as a new (indirect) stream to the array <code>key</code>.
	 */
	protected void add(COSName key, byte[] bytes) {
		COSArray array = cosGetField(key).asArray();
		if (array == null) {
			array = COSArray.create();
			array.beIndirect();
			cosSetField(key, array);
		}
		COSStream stream = COSStream.create(null);
		stream.setDecodedBytes(bytes);
		// Streams in PDF must be indirect objects.
		stream.beIndirect();
		// Nothing is deduplicated: adding the same bytes twice gives two streams.
		array.add(stream);
	}

	/**
	 * Add a DER encoded CRL.
	 */
	public void addCRL(byte[] crl) {
		add(DK_CRLs, crl);
	}

	/**
	 * Add a DER encoded certificate.
	 */
	public void addCert(byte[] cert) {
		add(DK_Certs, cert);
	}

	/**
	 * Add a DER encoded OCSP response.
	 */
	public void addOCSP(byte[] ocsp) {
		add(DK_OCSPs, ocsp);
	}

	/**
	 * The decoded contents of the streams of the array <code>key</code> (empty if none).
	 */
	protected byte[][] get(COSName key) {
		COSArray array = cosGetField(key).asArray();
		if (array == null) {
			// A missing array gives an empty result, never null.
			return new byte[0][];
		}
		java.util.List<byte[]> result = new java.util.ArrayList<byte[]>(array.size());
		for (int i = 0; i < array.size(); i++) {
			COSStream stream = array.get(i).asStream();
			// Entries that are not streams are skipped, so the result may be shorter than the
			// array.
			if (stream != null) {
				result.add(stream.getDecodedBytes());
			}
		}
		return result.toArray(new byte[result.size()][]);
	}

	/**
	 * The DER encoded CRLs.
	 */
	public byte[][] getCRLs() {
		return get(DK_CRLs);
	}

	/**
	 * The DER encoded certificates.
	 */
	public byte[][] getCerts() {
		return get(DK_Certs);
	}

	/**
	 * The DER encoded OCSP responses.
	 */
	public byte[][] getOCSPs() {
		return get(DK_OCSPs);
	}
}
