package de.obvara.pdf.layout.html.form;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.layout.element.PDLElement;
import de.obvara.pdf.layout.parser.PDLAbstractDocumentParser;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;

/**
 * Places an annotation in the text flow: the element takes the size of the annotation's
 * rectangle; when written, the annotation is moved to the element's place and added to the page
 * (the parser attribute "page").
 */
public class PDLAnnotationElement extends PDLElement {

	private final PDAnnotation annotation;

	private final PDLAbstractDocumentParser parser;

	public PDLAnnotationElement(PDAnnotation annotation, PDLAbstractDocumentParser parser) {
		super();
		this.annotation = annotation;
		this.parser = parser;
		// Without a rectangle the element keeps its default size.
		CDSRectangle rect = annotation.getRectangle();
		if (rect != null) {
			// Copied first, so normalizing does not change the annotation's own rectangle.
			rect = rect.copy().normalize();
			setWidth(rect.getWidth());
			setHeight(rect.getHeight());
		}
	}

	public PDAnnotation getAnnotation() {
		return annotation;
	}

	@Override
	public void writeOn(ICSDevice device) {
		// The rectangle is set on every write so it follows the element's final place, but the
		// annotation is added to a page only once.
		annotation.setRectangle(new CDSRectangle(getBoundingBox()));
		PDPage page = (PDPage) parser.getAttribute("page"); //$NON-NLS-1$
		if (page != null && annotation.getPage() == null) {
			page.addAnnotation(annotation);
		}
	}
}
