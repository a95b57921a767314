package de.obvara.pdf.signature.change;

/**
 * A {@link IPDFDocumentChange} indicating that the value of an annotation with
 * the type widget changed.
 */
public class WidgetChange extends CommonAnnotationChange {

	private String annotationLabel;

	/**
	 * This has the same structure as AnnotationChange; only the type string differs.
	 */
	public WidgetChange(int severity, String messageId,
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
		return "widget";
	}

}
