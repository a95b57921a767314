/*
 * Turns PDAnnotation objects into labelled presentation wrappers through one shared factory
 * instance reached via get(); an object of any other type yields null.
 */
package com.rentatix.application.pdf.annotation.kernel;

import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.IPresentationSupportFactory;
import de.obvara.tools.presentation.common.PresentationWrapper;

public class PDAnnotationPresentationSupportFactory implements IPresentationSupportFactory {

	private static IPresentationSupportFactory ACTIVE = new PDAnnotationPresentationSupportFactory();

	public static IPresentationSupportFactory get() {
		return ACTIVE;
	}

	private PDAnnotationPresentationSupportFactory() {
		super();
	}

	@Override
	public IPresentationSupport createPresentationSupport(Object displayedObject) {
		if (!(displayedObject instanceof PDAnnotation)) {
			return null;
		}

		PDAnnotation annotation = (PDAnnotation) displayedObject;

		PresentationWrapper wrapper = new PresentationWrapper(displayedObject, null);
		// The label joins the subtype label and the name with a colon: subtype label Text and name
		// A1 give "Text: A1", and a null part prints as "null".
		wrapper.setLabel(annotation.getSubtypeLabel() + ": " + annotation.getName());

		return wrapper;
	}

}
