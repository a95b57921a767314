package de.obvara.pdf.app.appearance;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;

/**
 * An appearance creator that leaves the appearance as it is, for annotation types no creator is
 * registered for.
 */
public class NullAppearanceCreator implements IAppearanceCreator {

	public NullAppearanceCreator() {
		super();
	}

	@Override
	public PDAppearance createAppearance(PDAnnotation annotation, PDAppearance ap) {
		// Returns the annotation's current appearance, which may be null, so the caller sets
		// nothing new.
		if (ap == null) {
			return annotation.getAppearance();
		}
		return ap;
	}

	@Override
	public COSName getAnnotationType() {
		// No type, so registerAppearanceCreator(creator) ignores this creator; it must be
		// registered under an explicit type.
		return null;
	}
}
