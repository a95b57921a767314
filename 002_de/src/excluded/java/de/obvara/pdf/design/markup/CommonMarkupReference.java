/*
 * Abstract base for markup annotation references; both constructors just hand an existing
 * annotation or a document to the common annotation reference.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.design.CommonAnnotationReference;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;

public abstract class CommonMarkupReference extends CommonAnnotationReference implements
		IMarkupReference {

	protected CommonMarkupReference(PDAnnotation annotation) {
		super(annotation);
	}

	protected CommonMarkupReference(PDDocument document) {
		super(document);
	}

}
