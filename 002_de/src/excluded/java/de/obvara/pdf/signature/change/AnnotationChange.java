package de.obvara.pdf.signature.change;

/**
 * A {@link IPDFDocumentChange} indicating that the label value of an annotation
 * has changed.
 */
public class AnnotationChange extends CommonAnnotationChange {

	private String annotationLabel;

	/**
	 * The label is kept here and returned by the overridden getAnnotationLabel; the description
	 * goes to the superclass.
	 */
	public AnnotationChange(int severity, String messageId,
			String annotationLabel, String annotationDescription) {
		super(severity, messageId, annotationDescription);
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
