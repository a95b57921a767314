package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A file attachment annotation: an icon on the page holding an embedded file.
 */
public class PDFileAttachmentAnnotation extends PDMarkupAnnotation {

	public static final COSName CN_Subtype_FileAttachment = COSName.constant("FileAttachment"); //$NON-NLS-1$

	public static final MetaClass<PDFileAttachmentAnnotation> META = new MetaClass<>(
			PDFileAttachmentAnnotation.class);

	protected PDFileAttachmentAnnotation(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		// Annotations are checked against /Subtype /FileAttachment.
		return CN_Subtype_FileAttachment;
	}
}
