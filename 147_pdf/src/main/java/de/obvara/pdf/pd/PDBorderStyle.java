package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A border style dictionary (/BS of an annotation); its /W entry is the border width.
 */
public class PDBorderStyle extends PDObject {

	public static final COSName CN_Type_Border = COSName.constant("Border"); //$NON-NLS-1$

	public static final COSName DK_W = COSName.constant("W"); //$NON-NLS-1$

	public static final MetaClass<PDBorderStyle> META = new MetaClass<>(PDBorderStyle.class);

	protected PDBorderStyle(COSObject object) {
		super(object);
	}

	/**
	 * This dictionary is kept inline, not as an indirect object.
	 */
	@Override
	protected boolean cosIsIndirect() {
		return false;
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Border;
	}
}
