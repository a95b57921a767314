package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A document time stamp (/Type /DocTimeStamp): a signature dictionary holding an RFC 3161 time
 * stamp token over the document.
 */
public class PDDocumentTimeStamp extends PDSignature {

	public static final COSName CN_Type_DocTimeStamp = COSName.constant("DocTimeStamp"); //$NON-NLS-1$

	public static final MetaClass<PDDocumentTimeStamp> META = new MetaClass<>(PDDocumentTimeStamp.class);

	protected PDDocumentTimeStamp(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		// A time stamp is checked against /Type /DocTimeStamp instead of the type expected by
		// PDSignature.
		return CN_Type_DocTimeStamp;
	}
}
