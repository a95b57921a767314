/*
 * Holds one string and hands it whole to the parser when its text pad is initialized. It calls
 * parse instead of parseFragment and does not close the parser itself.
 */
package de.obvara.pdf.signature.appearance;

import de.obvara.pdf.layout.parser.PDLAbstractDocumentParser;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.tools.enumeration.common.LayoutOptions;

import java.io.IOException;
import java.io.StringReader;

/**
 * The simplest text implementation for use in simple signature appearances.
 */
public class SimpleTextElement extends AbstractTextElement {

	private String text;

	public SimpleTextElement(String text, LayoutOptions layoutOptions) {
		super(layoutOptions);
		this.text = text;
	}

	@Override
	protected void initializeTextPadText(PDLAbstractDocumentParser parser)
			throws IOException, PDLParseException {
		parser.parse(new StringReader(text));
	}

}
