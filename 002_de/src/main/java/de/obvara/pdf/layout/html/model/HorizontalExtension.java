package de.obvara.pdf.layout.html.model;

/**
 * The horizontal extension of an element. Its container is the horizontal
 * extension of the parent element.
 * 
 */
public class HorizontalExtension extends Extension {

	public HorizontalExtension(HtmlElement element) {
		super(element);
	}

	@Override
	protected Extension getContainerExtension() {
		// The root element, which has no parent, has no container extension.
		if (getElement().getParent() != null) {
			return getElement().getParent().getHorizontalExtension();
		}
		return null;
	}
}
