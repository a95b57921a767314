package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A popup annotation: the window showing the text of its parent markup annotation.
 */
public class PDPopupAnnotation extends PDAnnotation {

	public static final COSName CN_Subtype_Popup = COSName.constant("Popup"); //$NON-NLS-1$

	public static final COSName DK_Parent = COSName.constant("Parent"); //$NON-NLS-1$

	public static final MetaClass<PDPopupAnnotation> META = new MetaClass<>(PDPopupAnnotation.class);

	protected PDPopupAnnotation(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Popup;
	}

	/**
	 * The contents: those of the parent, else its own.
	 */
	@Override
	public String getContents() {
		PDAnnotation parent = getParent();
		// The parent's contents take precedence; its own /Contents is used only when there is no
		// parent or the parent has none.
		if (parent != null && parent.getContents() != null) {
			return parent.getContents();
		}
		return super.getContents();
	}

	/**
	 * The parent annotation (/Parent), or null.
	 */
	public PDAnnotation getParent() {
		return PDAnnotation.META.createFromCos(cosGetField(DK_Parent));
	}

	/**
	 * The subject of the parent markup annotation, or null.
	 */
	public String getSubject() {
		PDAnnotation parent = getParent();
		if (parent instanceof PDMarkupAnnotation) {
			return ((PDMarkupAnnotation) parent).getSubject();
		}
		return null;
	}

	/**
	 * The title of the parent markup annotation, or null.
	 */
	public String getText() {
		PDAnnotation parent = getParent();
		if (parent instanceof PDMarkupAnnotation) {
			return ((PDMarkupAnnotation) parent).getText();
		}
		return null;
	}

	/**
	 * Set the parent (/Parent); a markup parent gets this popup as its /Popup.
	 */
	public void setParent(PDAnnotation parent) {
		// Both objects become indirect so /Parent and /Popup refer to each other by reference
		// instead of nesting each other.
		setFieldObject(DK_Parent, parent == null ? null : parent.cosGetObject().beIndirect());
		// Only a markup parent gets the /Popup back link.
		if (parent instanceof PDMarkupAnnotation) {
			parent.cosSetField(PDMarkupAnnotation.DK_Popup, cosGetObject().beIndirect());
		}
	}
}
