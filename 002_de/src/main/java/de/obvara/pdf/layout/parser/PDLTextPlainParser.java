package de.obvara.pdf.layout.parser;

import de.obvara.pdf.layout.element.PDLElement;

/**
 * Parses plain text into text elements in the order of the characters.
 */
public class PDLTextPlainParser extends PDLAbstractDocumentParser {

	public PDLTextPlainParser() {
		super();
	}

	@Override
	protected PDLElement[] createTextElements(char[] sequence, int from, int to, int index) {
		// Always exactly one element and no reordering, so right to left text keeps its logical
		// order.
		return new PDLElement[] { getPad().createTextElement(sequence, from, to, index) };
	}
}
