package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A widget annotation: the visible part of a form field on a page. A widget may share its
 * dictionary with its terminal field ("merged" field) or be a kid of it.
 */
public class PDWidgetAnnotation extends PDAnnotation {

	public static final COSName CN_Subtype_Widget = COSName.constant("Widget"); //$NON-NLS-1$

	/** The appearance characteristics dictionary. */
	public static final COSName DK_MK = COSName.constant("MK"); //$NON-NLS-1$

	public static final COSName DK_AS = PDAnnotation.DK_AS;

	public static final COSName DK_Parent = COSName.constant("Parent"); //$NON-NLS-1$

	public static final MetaClass<PDWidgetAnnotation> META = new MetaClass<>(PDWidgetAnnotation.class);

	protected PDWidgetAnnotation(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Widget;
	}

	/**
	 * The COS dictionary of the terminal field of this widget: the widget itself when it carries
	 * a partial name (/T) or has no parent, else its parent.
	 */
	protected COSObject cosGetFieldObject() {
		COSDictionary dict = cosGetDict();
		// A widget with /T is itself the field, merged with it; a widget without a parent is a
		// merged top-level field. Only one level up is looked at, and the parent is taken as the
		// terminal field.
		if (dict.get(PDAcroFormField.DK_T).isNull() && !dict.get(DK_Parent).isNull()) {
			return dict.get(DK_Parent);
		}
		return cosGetObject();
	}

	/**
	 * Remove this widget from its page and from the field tree.
	 */
	@Override
	public void dispose() {
		super.dispose();
		// Runs after the annotation part is disposed. The field is looked up on the widget's own
		// dictionary, not on its parent.
		PDAcroFormField field = PDAcroFormField.META.createFromCos(cosGetObject());
		if (field != null) {
			field.dispose(true);
		}
	}

	/**
	 * The terminal form field this widget belongs to.
	 */
	public PDAcroFormField getAcroFormField() {
		// Resolves from the parent for a kid widget, and from the widget itself when merged.
		return PDAcroFormField.META.createFromCos(cosGetFieldObject());
	}

	/**
	 * The appearance characteristics (/MK), or null.
	 */
	public PDAppearanceCharacteristics getAppearanceCharacteristics() {
		return PDAppearanceCharacteristics.META.createFromCos(cosGetField(DK_MK));
	}

	@Override
	public boolean isWidgetAnnotation() {
		return true;
	}

	public void setAppearanceCharacteristics(PDAppearanceCharacteristics characteristics) {
		setFieldObject(DK_MK, characteristics);
	}

	public void setBorderStyle(PDBorderStyle style) {
		setFieldObject(DK_BS, style);
	}
}
