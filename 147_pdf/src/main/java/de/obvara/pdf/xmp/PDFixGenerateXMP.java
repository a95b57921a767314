package de.obvara.pdf.xmp;

import java.util.HashMap;
import java.util.Map;

import de.obvara.pdf.pd.PDDocument;

/**
 * Generates the XMP metadata of a document from its document information; with the
 * attribute "pdfaxmp" set, the PDF/A identification (PDF/A-1b) is added.
 */
public class PDFixGenerateXMP {

	/** With any value: add the PDF/A identification. */
	public static final String ATTR_PDFAXMP = "pdfaxmp"; //$NON-NLS-1$

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private final PDDocument doc;

	private final Object owner;

	public PDFixGenerateXMP(Object owner, PDDocument doc) {
		this.owner = owner;
		this.doc = doc;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public PDDocument getDoc() {
		return doc;
	}

	public Object getOwner() {
		return owner;
	}

	/**
	 * Write the metadata.
	 *
	 * @return true if it was written
	 */
	public boolean perform() {
		// The structure is shared per document, so changes made here stay in it for later users,
		// even when persist fails.
		XMPStructure xmp = XMPStructure.createFromCos(doc.cosGetDoc());
		try {
			// Any non-null value enables this; part "1" with conformance "B" identifies PDF/A-1b.
			if (getAttribute(ATTR_PDFAXMP) != null) {
				xmp.setSimple(XMPStructure.NS_PDFAID, "pdfaid", "part", "1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				xmp.setSimple(XMPStructure.NS_PDFAID, "pdfaid", "conformance", "B"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			xmp.persist();
			return true;
		} catch (XMPStructureException e) {
			// This is also reached when the existing metadata cannot be parsed.
			return false;
		}
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}
}
