package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A rubber stamp annotation.
 */
public class PDStampAnnotation extends PDMarkupAnnotation {

	public static final COSName CN_Subtype_Stamp = COSName.constant("Stamp"); //$NON-NLS-1$

	public static final MetaClass<PDStampAnnotation> META = new MetaClass<>(PDStampAnnotation.class);

	protected PDStampAnnotation(COSObject object) {
		super(object);
	}

	/**
	 * This is the one subtype this class stands for; it adds no entries beyond those of the markup
	 * annotation.
	 */
	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Stamp;
	}
}
