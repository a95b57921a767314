/*
 * Annotation change whose description shows a caller-given label instead of the annotation type.
 * Page, type and modification kind are kept by the common annotation base.
 */
package de.obvara.pdf.signature.change;

public class AnnotationChange extends CommonAnnotationChange {

	private String annotationLabel;

	public AnnotationChange(int page, String annotationType,
			String annotationLabel, String modification) {
		super(page, annotationType, modification);
		this.annotationLabel = annotationLabel;
	}

	@Override
	protected String getAnnotationLabel() {
		return annotationLabel;
	}

	@Override
	public String getType() {
		return "annotation";
	}
	
}
