package de.obvara.pdf.layout.html.model;

/**
 * Virtual top level "document" element holding all other elements. It has no
 * parent.
 *
 */
public class HtmlDocument extends HtmlElement {

	public HtmlDocument() {
		// A null parent makes this the root, and its extensions have no container.
		super(null);
	}
}
