package de.obvara.pdf.fd;

import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSName;

/**
 * An FDF (forms data format) document over its COS document.
 */
public class FDDocument {

	public static final COSName DK_FDF = COSName.constant("FDF"); //$NON-NLS-1$

	/**
	 * The FDF view of doc.
	 */
	public static FDDocument createFromCOS(COSDocument doc) {
		// A null document gives null, not a view.
		return doc == null ? null : new FDDocument(doc);
	}

	private final COSDocument doc;

	protected FDDocument(COSDocument doc) {
		this.doc = doc;
	}

	public COSDocument cosGetDoc() {
		return doc;
	}

	/**
	 * The /FDF dictionary of the catalog, or null.
	 */
	public FDFdf getFdf() {
		// A document without a catalog has no /FDF dictionary.
		COSCatalog catalog = doc.getCatalog();
		if (catalog == null) {
			return null;
		}
		// A missing or non-dictionary /FDF also gives null.
		COSDictionary fdf = catalog.cosGetDict().get(DK_FDF).asDictionary();
		// A new wrapper is made on each call.
		return fdf == null ? null : new FDFdf(fdf);
	}
}
