package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * A text markup annotation (highlight, underline, squiggly or strike-out) over quadrilaterals of
 * text.
 */
public class PDTextMarkupAnnotation extends PDMarkupAnnotation {

	public static final COSName CN_Subtype_Highlight = COSName.constant("Highlight"); //$NON-NLS-1$

	public static final COSName CN_Subtype_Underline = COSName.constant("Underline"); //$NON-NLS-1$

	public static final COSName CN_Subtype_Squiggly = COSName.constant("Squiggly"); //$NON-NLS-1$

	public static final COSName CN_Subtype_StrikeOut = COSName.constant("StrikeOut"); //$NON-NLS-1$

	public static final COSName DK_QuadPoints = COSName.constant("QuadPoints"); //$NON-NLS-1$

	public static final MetaClass<PDTextMarkupAnnotation> META = new MetaClass<>(
			PDTextMarkupAnnotation.class);

	/**
	 * No expected subtype is declared, because this one class covers /Highlight, /Underline,
	 * /Squiggly and /StrikeOut.
	 */
	protected PDTextMarkupAnnotation(COSObject object) {
		super(object);
	}

	/**
	 * The quadrilateral coordinates (/QuadPoints, 8 values per quadrilateral), or null.
	 */
	public float[] getQuadPoints() {
		COSArray array = cosGetField(DK_QuadPoints).asArray();
		if (array == null) {
			return null;
		}
		// There is one float per array entry. Entries that are not numbers become 0, so positions
		// stay aligned; the length is not checked to be a multiple of 8.
		float[] result = new float[array.size()];
		for (int i = 0; i < result.length; i++) {
			COSNumber number = array.get(i).asNumber();
			result[i] = number == null ? 0 : number.floatValue();
		}
		return result;
	}
}
