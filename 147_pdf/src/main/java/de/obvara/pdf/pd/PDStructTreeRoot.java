package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The root of the logical structure tree (/Type /StructTreeRoot).
 */
public class PDStructTreeRoot extends PDObject {

	/** Creates structure tree roots. */
	public static final MetaClass<PDStructTreeRoot> META = new MetaClass<PDStructTreeRoot>(PDStructTreeRoot.class) {
		// Any dictionary resolves here, whether or not its /Type is /StructTreeRoot. Arrays, names
		// and other non-dictionaries yield null.
		@Override
		protected Class<? extends PDStructTreeRoot> doResolveClass(COSObject object) {
			return object.asDictionary() == null ? null : PDStructTreeRoot.class;
		}
	};

	public static final COSName CN_Type_StructTreeRoot = COSName.constant("StructTreeRoot"); //$NON-NLS-1$

	/**
	 * This is the same key as PDStructElem.DK_K, but a separate constant.
	 */
	public static final COSName DK_K = COSName.constant("K"); //$NON-NLS-1$

	public static final COSName DK_IDTree = COSName.constant("IDTree"); //$NON-NLS-1$

	public static final COSName DK_ParentTree = COSName.constant("ParentTree"); //$NON-NLS-1$

	public static final COSName DK_ParentTreeNextKey = COSName.constant("ParentTreeNextKey"); //$NON-NLS-1$

	public static final COSName DK_RoleMap = COSName.constant("RoleMap"); //$NON-NLS-1$

	public static final COSName DK_ClassMap = COSName.constant("ClassMap"); //$NON-NLS-1$

	protected PDStructTreeRoot(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_StructTreeRoot;
	}
}
