/*
 * Lays out preformatted text: the parser is switched to preformatted mode before the base start
 * and back to normal mode after the base end. The tag also counts as a paragraph.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLAbstractDocumentParser;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagPRE extends PDLHtmlTag {

	protected PDLHtmlTagPRE(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(pdlParser, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	public void ended() throws PDLParseException {
		super.ended();
		// back to normal layout mode
		getPDEParser().setMode(PDLAbstractDocumentParser.MODE_NORMAL);
	}

	@Override
	protected boolean isParagraph() {
		return true;
	}

	@Override
	public void started() throws PDLParseException {
		// preformatted layout mode
		getPDEParser().setMode(PDLAbstractDocumentParser.MODE_PREFORMATTED);
		// Runs after the mode switch, so any layout work the base start does already happens in
		// preformatted mode.
		super.started();
	}

}
