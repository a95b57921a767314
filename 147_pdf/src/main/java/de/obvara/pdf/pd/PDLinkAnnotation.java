package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A link annotation: an area of the page that goes to a destination or runs an action.
 */
public class PDLinkAnnotation extends PDAnnotation {

	public static final COSName CN_Subtype_Link = COSName.constant("Link"); //$NON-NLS-1$

	/**
	 * Plain MetaClass: createFromCos wraps any non-null object as a link without checking
	 * /Subtype.
	 */
	public static final MetaClass<PDLinkAnnotation> META = new MetaClass<>(PDLinkAnnotation.class);

	protected PDLinkAnnotation(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Link;
	}
}
