/*
 * Builds an appearance whose normal form has an empty content stream and a bounding box sized to
 * the annotation rectangle, so the annotation draws nothing.
 */
package de.obvara.pdf.flyingsaucer.annotation;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDForm;

/**
 * An empty appearance stream for an annotation.
 */
public class EmptyAppearanceCreator implements IAppearanceCreator {

	private static final COSName ANNOTATION_TYPE = COSName.constant("Empty");

	@Override
	public PDAppearance createAppearance(PDAnnotation annotation, PDAppearance ap) {
		// Moving the rectangle to 0,0 gives the form a bounding box in its own local coordinates
		// rather than page coordinates.
		CDSRectangle rect = annotation.getRectangle().copy().moveTo(0f, 0f);
		PDForm form = PDForm.META.createNew();
		form.setContentStream(CSContent.createNew());
		form.setBoundingBox(rect);
		// A null ap is replaced by a fresh appearance; otherwise the caller's appearance gets its
		// normal entry replaced.
		if (ap == null) {
			ap = PDAppearance.META.createNew();
		}
		ap.setNormalAppearance(null, form);
		return ap;
	}

	public COSName getAnnotationType() {
		return ANNOTATION_TYPE;
	}
}
