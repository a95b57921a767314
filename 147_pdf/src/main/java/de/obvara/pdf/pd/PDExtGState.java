package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A graphics state parameter dictionary (/Type /ExtGState).
 */
public class PDExtGState extends PDObject {

	/** Creates graphics state dictionaries. */
	public static final MetaClass<PDExtGState> META = new MetaClass<PDExtGState>(PDExtGState.class) {
		@Override
		protected Class<? extends PDExtGState> doResolveClass(COSObject object) {
			// Only dictionaries resolve.
			return object.asDictionary() == null ? null : PDExtGState.class;
		}
	};

	public static final COSName CN_Type_ExtGState = COSName.constant("ExtGState"); //$NON-NLS-1$

	/** alpha source flag */
	public static final COSName DK_AIS = COSName.constant("AIS"); //$NON-NLS-1$

	/** stroking alpha */
	public static final COSName DK_CA = COSName.constant("CA"); //$NON-NLS-1$

	/** non stroking alpha */
	public static final COSName DK_ca = COSName.constant("ca"); //$NON-NLS-1$

	/** blend mode */
	public static final COSName DK_BM = COSName.constant("BM"); //$NON-NLS-1$

	/** soft mask */
	public static final COSName DK_SMask = COSName.constant("SMask"); //$NON-NLS-1$

	public static final COSName DK_LW = COSName.constant("LW"); //$NON-NLS-1$

	public static final COSName CN_BM_Normal = COSName.constant("Normal"); //$NON-NLS-1$

	public static final COSName CN_BM_Multiply = COSName.constant("Multiply"); //$NON-NLS-1$

	protected PDExtGState(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_ExtGState;
	}

	public void setBlendMode(COSName mode) {
		cosSetField(DK_BM, mode);
	}

	public COSName getBlendMode() {
		COSObject bm = cosGetField(DK_BM);
		// /BM may be an array of blend modes. The first entry is taken as the mode.
		if (bm.asArray() != null && bm.asArray().size() > 0) {
			return bm.asArray().get(0).asName();
		}
		return bm.asName();
	}

	/** Sets the blend mode /Multiply. */
	public void setBlendModeMultiply() {
		setBlendMode(CN_BM_Multiply);
	}

	public float getStrokingAlpha() {
		// A missing /CA gives 1, fully opaque, the default for stroking alpha.
		return getFieldFloat(DK_CA, 1f);
	}

	public float getNonStrokingAlpha() {
		// A missing /ca likewise gives 1, fully opaque.
		return getFieldFloat(DK_ca, 1f);
	}
}
