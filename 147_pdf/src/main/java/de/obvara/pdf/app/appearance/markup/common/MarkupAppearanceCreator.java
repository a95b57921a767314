package de.obvara.pdf.app.appearance.markup.common;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDMarkupAnnotation;

/**
 * Base for the appearance creators of markup annotations. A fresh normal appearance form is put in
 * place and handed to the subclass to draw.
 */
public abstract class MarkupAppearanceCreator implements IAppearanceCreator {

	protected MarkupAppearanceCreator() {
		super();
	}

	@Override
	public PDAppearance createAppearance(PDAnnotation annotation, PDAppearance ap) {
		// Other annotations get ap back unchanged, which may be null.
		if (!(annotation instanceof PDMarkupAnnotation) || !supports(annotation)) {
			return ap;
		}
		PDAppearance appearance = ap;
		if (appearance == null) {
			// A given appearance is changed in place and returned.
			appearance = PDAppearance.META.createNew();
		}
		// A fresh form replaces any normal appearance, so subclasses always draw onto an empty
		// form bounded by the normalized rectangle.
		PDForm form = PDForm.META.createNew();
		form.setBoundingBox(annotation.getNormalizedRectangle());
		appearance.setNormalAppearance(null, form);
		createMarkupAppearanceContent((PDMarkupAnnotation) annotation, appearance);
		return appearance;
	}

	/**
	 * Draw the content of the normal appearance of <code>annot</code> into
	 * <code>appearance</code>.
	 */
	protected abstract void createMarkupAppearanceContent(PDMarkupAnnotation annot, PDAppearance appearance);

	/**
	 * Whether the receiver can draw <code>annot</code>.
	 */
	protected abstract boolean supports(PDAnnotation annot);
}
