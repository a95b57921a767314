/*
 * Annotation change of type "widget" whose description shows the caller-given label in place of
 * the annotation type.
 */
package de.obvara.pdf.signature.change;

public class WidgetChange extends CommonAnnotationChange {

	private String annotationLabel;

	public WidgetChange(int page, String annotationType,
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
		return "widget";
	}
	
}
