package de.obvara.pdf.pd;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A markup annotation: an annotation a user adds as a comment (notes, shapes, text markup,
 * stamps, attachments), with title, subject, creation date and an optional popup.
 */
public class PDMarkupAnnotation extends PDAnnotation {

	public static final COSName CN_Subtype_FreeText = COSName.constant("FreeText"); //$NON-NLS-1$

	public static final COSName CN_Subtype_Line = COSName.constant("Line"); //$NON-NLS-1$

	public static final COSName CN_Subtype_Square = COSName.constant("Square"); //$NON-NLS-1$

	public static final COSName CN_Subtype_Circle = COSName.constant("Circle"); //$NON-NLS-1$

	public static final COSName CN_Subtype_Polygon = COSName.constant("Polygon"); //$NON-NLS-1$

	public static final COSName CN_Subtype_PolyLine = COSName.constant("PolyLine"); //$NON-NLS-1$

	public static final COSName CN_Subtype_Ink = COSName.constant("Ink"); //$NON-NLS-1$

	public static final COSName CN_Subtype_Caret = COSName.constant("Caret"); //$NON-NLS-1$

	public static final COSName CN_Subtype_Sound = COSName.constant("Sound"); //$NON-NLS-1$

	/** The title (by convention the author) of the annotation. */
	public static final COSName DK_T = COSName.constant("T"); //$NON-NLS-1$

	public static final COSName DK_Popup = COSName.constant("Popup"); //$NON-NLS-1$

	public static final COSName DK_CA = COSName.constant("CA"); //$NON-NLS-1$

	public static final COSName DK_CreationDate = COSName.constant("CreationDate"); //$NON-NLS-1$

	public static final COSName DK_Subj = COSName.constant("Subj"); //$NON-NLS-1$

	/** The interior color of shapes. */
	public static final COSName DK_IC = COSName.constant("IC"); //$NON-NLS-1$

	/**
	 * Plain MetaClass, so createFromCos wraps any non-null object without checking /Subtype
	 * against the constants above.
	 */
	public static final MetaClass<PDMarkupAnnotation> META = new MetaClass<>(PDMarkupAnnotation.class);

	protected PDMarkupAnnotation(COSObject object) {
		super(object);
	}

	/**
	 * The creation date (/CreationDate), or null.
	 */
	public CDSDate getCreationDate() {
		// cosGetField gives COS null, not Java null, for a missing key, so asString can be called
		// directly.
		return CDSDate.createFromCOS(cosGetField(DK_CreationDate).asString());
	}

	/**
	 * The interior color (/IC), or null.
	 */
	public float[] getInnerColor() {
		return getFieldColor(DK_IC);
	}

	/**
	 * The constant opacity (/CA), default 1.
	 */
	public double getOpacity() {
		// A missing or non-numeric /CA reads as fully opaque (1). The float is widened to double.
		return getFieldFloat(DK_CA, 1);
	}

	/**
	 * The popup annotation (/Popup), or null.
	 */
	public PDAnnotation getPopup() {
		return PDAnnotation.META.createFromCos(cosGetField(DK_Popup));
	}

	/**
	 * The subject (/Subj), or null.
	 */
	public String getSubject() {
		// A /Subj stored as a name is returned too, because getFieldString accepts names.
		return getFieldString(DK_Subj, null);
	}

	/**
	 * The title (/T), or null.
	 */
	public String getText() {
		return getFieldString(DK_T, null);
	}

	@Override
	public boolean isMarkupAnnotation() {
		// Lets callers holding a PDAnnotation ask for markup behaviour without a type check.
		return true;
	}

	/**
	 * Set the interior color (/IC); null removes it.
	 */
	public void setInnerColor(float[] color) {
		setFieldColor(DK_IC, color);
	}

	/**
	 * Set the title (/T); null removes it.
	 */
	public void setText(String text) {
		setFieldText(DK_T, text);
	}
}
