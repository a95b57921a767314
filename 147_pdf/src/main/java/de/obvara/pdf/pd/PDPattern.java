package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A pattern (/Type /Pattern): tiling patterns ({@link PDTilingPattern},
 * /PatternType 1) or shading patterns (/PatternType 2).
 */
public class PDPattern extends PDObject {

	/** Creates patterns; tiling patterns get their own class. */
	public static final MetaClass<PDPattern> META = new MetaClass<PDPattern>(PDPattern.class) {
		@Override
		protected Class<? extends PDPattern> doResolveClass(COSObject object) {
			// A tiling pattern is a stream and a shading pattern a plain dictionary; for a stream,
			// its dictionary is read.
			COSDictionary dict = object.asStream() != null ? object.asStream().getDict() : object.asDictionary();
			if (dict == null) {
				return null;
			}
			COSObject type = dict.get(DK_PatternType);
			// PDTilingPattern only when /PatternType is 1 and the object is a stream; a type 1
			// held in a plain dictionary stays PDPattern.
			if (type.asNumber() != null && type.asNumber().intValue() == PATTERN_TYPE_TILING
					&& object.asStream() != null) {
				return PDTilingPattern.class;
			}
			return PDPattern.class;
		}
	};

	public static final COSName CN_Type_Pattern = COSName.constant("Pattern"); //$NON-NLS-1$

	public static final COSName DK_PatternType = COSName.constant("PatternType"); //$NON-NLS-1$

	public static final COSName DK_Matrix = COSName.constant("Matrix"); //$NON-NLS-1$

	public static final COSName DK_Shading = COSName.constant("Shading"); //$NON-NLS-1$

	public static final int PATTERN_TYPE_TILING = 1;

	public static final int PATTERN_TYPE_SHADING = 2;

	protected PDPattern(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Pattern;
	}

	public int getPatternType() {
		// 0 when missing, which matches neither type constant.
		return getFieldInt(DK_PatternType, 0);
	}

	/**
	 * The pattern matrix (identity when missing).
	 *
	 * @return the matrix
	 */
	public de.obvara.pdf.cds.CDSMatrix getMatrix() {
		de.obvara.pdf.cds.CDSMatrix matrix = de.obvara.pdf.cds.CDSMatrix
				.createFromCos(cosGetField(DK_Matrix).asArray());
		// A missing or unreadable /Matrix gives a new matrix on every call, not stored in the
		// pattern.
		return matrix == null ? new de.obvara.pdf.cds.CDSMatrix() : matrix;
	}
}
