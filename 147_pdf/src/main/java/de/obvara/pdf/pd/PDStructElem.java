package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A structure element of the logical structure tree (/Type /StructElem).
 */
public class PDStructElem extends PDObject {

	/** Creates structure elements. */
	public static final MetaClass<PDStructElem> META = new MetaClass<PDStructElem>(PDStructElem.class) {
		// Any dictionary resolves here, with or without /Type /StructElem. Other objects, such as
		// integer marked-content ids in /K, yield null.
		@Override
		protected Class<? extends PDStructElem> doResolveClass(COSObject object) {
			return object.asDictionary() == null ? null : PDStructElem.class;
		}
	};

	public static final COSName CN_Type_StructElem = COSName.constant("StructElem"); //$NON-NLS-1$

	/** structure type */
	public static final COSName DK_S = COSName.constant("S"); //$NON-NLS-1$

	/** parent */
	public static final COSName DK_P = COSName.constant("P"); //$NON-NLS-1$

	/** kids */
	public static final COSName DK_K = COSName.constant("K"); //$NON-NLS-1$

	/** page */
	public static final COSName DK_Pg = COSName.constant("Pg"); //$NON-NLS-1$

	public static final COSName DK_ID = COSName.constant("ID"); //$NON-NLS-1$

	public static final COSName DK_T = COSName.constant("T"); //$NON-NLS-1$

	public static final COSName DK_Alt = COSName.constant("Alt"); //$NON-NLS-1$

	protected PDStructElem(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_StructElem;
	}

	/**
	 * Null when /S is missing or not a name. Role-mapped types are returned as written and are not
	 * resolved through /RoleMap.
	 */
	public COSName getStructureType() {
		return cosGetField(DK_S).asName();
	}
}
