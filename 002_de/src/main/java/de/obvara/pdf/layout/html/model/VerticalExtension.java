/*
 * Vertical extension whose container is the vertical extension of the element's parent, or null
 * when the element has no parent.
 */
package de.obvara.pdf.layout.html.model;

public class VerticalExtension extends Extension {

	public VerticalExtension(HtmlElement element) {
		super(element);
	}

	@Override
	protected Extension getContainerExtension() {
		// An element without a parent, such as a top-level element, has no container extension.
		if (getElement().getParent() != null) {
			return getElement().getParent().getVerticalExtension();
		}
		return null;
	}

}
