/*
 * Common base for markup annotation references, combining the annotation reference behavior of
 * CommonAnnotationReference with the IMarkupReference type.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.design.CommonAnnotationReference;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;

public abstract class CommonMarkupReference extends CommonAnnotationReference
		implements IMarkupReference {

	protected CommonMarkupReference(PDAnnotation annotation) {
		super(annotation);
	}

	protected CommonMarkupReference(PDDocument doc) {
		super(doc);
	}

}
