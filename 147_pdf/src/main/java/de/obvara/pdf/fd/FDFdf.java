package de.obvara.pdf.fd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The /FDF dictionary of an FDF document.
 */
public class FDFdf extends COSBasedObject {

	public static final COSName DK_F = COSName.constant("F"); //$NON-NLS-1$

	public static final COSName DK_Fields = COSName.constant("Fields"); //$NON-NLS-1$

	public static final COSName DK_Status = COSName.constant("Status"); //$NON-NLS-1$

	public static final COSName DK_UF = COSName.constant("UF"); //$NON-NLS-1$

	private final COSDictionary dict;

	protected FDFdf(COSDictionary dict) {
		this.dict = dict;
	}

	@Override
	public COSObject cosGetObject() {
		return dict;
	}

	/**
	 * The /Fields array or null.
	 */
	public COSArray cosGetFields() {
		// Null when /Fields is missing or not an array.
		return dict.get(DK_Fields).asArray();
	}

	/**
	 * The file named by /F (a string, or a file specification dictionary
	 * with /UF or /F), null if none.
	 */
	public String getFile() {
		COSObject file = dict.get(DK_F);
		COSDictionary spec = file.asDictionary();
		// In a file specification dictionary /UF is preferred to /F.
		if (spec != null) {
			COSObject name = spec.get(DK_UF);
			// get is used without a null check; a missing key is detected through isNull.
			if (name.isNull()) {
				name = spec.get(DK_F);
			}
			return name.isNull() ? null : name.stringValue();
		}
		// Otherwise /F is the file name string itself.
		return file.isNull() ? null : file.stringValue();
	}

	/**
	 * The /Status text or null.
	 */
	public String getStatus() {
		COSObject status = dict.get(DK_Status);
		return status.isNull() ? null : status.stringValue();
	}
}
