package de.obvara.pdf.pd;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSObject;

/**
 * Helpers for annotations: find the page of an annotation, provide its appearance and fit its
 * rectangle to the appearance.
 */
public class PDAnnotationTools {

	/**
	 * Resize the rectangle of <code>annotation</code> to the bounding box of the normal appearance
	 * of <code>appearance</code>, keeping its upper left corner.
	 */
	public static void adjustRectangleToAppearance(PDAnnotation annotation, PDAppearance appearance) {
		if (appearance == null) {
			return;
		}
		PDForm form = appearance.getNormalAppearance(annotation.getAppearanceState());
		if (form == null) {
			return;
		}
		CDSRectangle box = form.getBoundingBox();
		CDSRectangle rect = annotation.getRectangle();
		if (box == null || rect == null) {
			return;
		}
		// Both are normalized so that corners stored in swapped order still give a positive width
		// and height and the real top edge.
		box = box.copy().normalize();
		rect = rect.copy().normalize();
		float width = box.getWidth();
		float height = box.getHeight();
		float left = rect.getLowerLeftX();
		float top = rect.getUpperRightY();
		// The upper left corner stays and the size follows the box. Example: rect 100,500..300,600
		// and box 0,0..50,20 give 100,580..150,600.
		annotation.setRectangle(new CDSRectangle(left, top - height, left + width, top));
	}

	/**
	 * The appearance of <code>annotation</code>; a new (empty) one is installed if it has none.
	 */
	public static PDAppearance getAppearance(PDAnnotation annotation) {
		PDAppearance appearance = annotation.getAppearance();
		if (appearance == null) {
			appearance = PDAppearance.META.createNew();
			annotation.setAppearance(appearance);
		}
		return appearance;
	}

	/**
	 * The page of <code>annotation</code>: its /P entry, else the page of its document listing it
	 * in /Annots; null if there is none.
	 */
	public static PDPage getPage(PDAnnotation annotation) {
		// The /P entry is preferred; the page scan below walks every page and every annotation.
		PDPage page = annotation.getPage();
		if (page != null) {
			return page;
		}
		PDDocument doc = annotation.getDoc();
		if (doc == null || doc.getPageTree() == null) {
			return null;
		}
		COSObject cosAnnotation = annotation.cosGetObject();
		for (PDPage candidate = doc.getPageTree().getFirstPage(); candidate != null; candidate = candidate
				.getNextPage()) {
			COSArray annots = candidate.cosGetField(PDPage.DK_Annots).asArray();
			if (annots == null) {
				continue;
			}
			for (int i = 0; i < annots.size(); i++) {
				// This compares by reference, so an equal but distinct dictionary does not match.
				if (annots.get(i) == cosAnnotation) {
					return candidate;
				}
			}
		}
		return null;
	}

	private PDAnnotationTools() {
	}
}
