package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The outline root of a document (/Type /Outlines).
 */
public class PDOutline extends PDOutlineNode {

	/** Creates outline roots. */
	public static final MetaClass<PDOutline> META = new MetaClass<PDOutline>(PDOutline.class) {
		@Override
		protected Class<? extends PDOutline> doResolveClass(COSObject object) {
			// Any dictionary becomes a root; /Type is not checked, so callers choose between the
			// outline META objects by context.
			return object.asDictionary() == null ? null : PDOutline.class;
		}
	};

	public static final COSName CN_Type_Outlines = COSName.constant("Outlines"); //$NON-NLS-1$

	protected PDOutline(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Outlines;
	}
}
