package de.obvara.pdf.layout.html.form;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAdditionalActions;
import de.obvara.pdf.pd.PDAnnotation;

/**
 * Base of the tags that create an annotation (for example a form field widget): the annotation
 * is created when the tag starts and configured by the subclass.
 */
public abstract class PDLAnnotationTag extends PDLHtmlTag {

	private PDAnnotation annotation;

	protected PDLAnnotationTag(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		// The tag shares the HTML element of its parent, so parent must not be null.
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	/**
	 * Called when the tag ends, after its content.
	 */
	protected abstract void annotationEnded();

	/**
	 * Called after the annotation was created.
	 */
	protected abstract void annotationStarted();

	/**
	 * Create the annotation of the tag.
	 */
	protected abstract PDAnnotation createAnnotation() throws PDLParseException;

	@Override
	public void ended() throws PDLParseException {
		// The subclass finishes the annotation first; the base class then ends the line and
		// restores the formats.
		annotationEnded();
		super.ended();
	}

	/**
	 * The additional actions of <code>field</code>, or null.
	 */
	protected PDAdditionalActions getAdditionalActions(PDAcroFormField field) {
		return field.getAdditionalActions();
	}

	public PDAnnotation getAnnotation() {
		return annotation;
	}

	/**
	 * Whether the annotation is shown in the text flow; hidden ones (attribute type="hidden") get
	 * no place on the page.
	 */
	public boolean isVisible() {
		// A missing type attribute counts as visible; the comparison ignores case.
		return !"hidden".equalsIgnoreCase(getHtmlTag().getAttribute("type")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void setAnnotation(PDAnnotation annotation) {
		this.annotation = annotation;
	}

	@Override
	public void started() throws PDLParseException {
		// The base start runs first, so line breaks and formats are in place before the annotation
		// is created and the subclass hook sees it set.
		super.started();
		setAnnotation(createAnnotation());
		annotationStarted();
	}
}
