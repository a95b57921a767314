/*
 * Keeps the text inside the tag from breaking across lines by switching the parser's no-line-break
 * flag on for the span between started and ended.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagNOBR extends PDLHtmlTag {

	public PDLHtmlTagNOBR(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(pdlParser, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	public void ended() throws PDLParseException {
		// The flag is reset before flush, so the flush and the base end already run with normal
		// line breaking restored.
		getPDEParser().setNoLineBreak(false);
		getPDEParser().flush();
		super.ended();
	}

	@Override
	public void started() throws PDLParseException {
		super.started();
		getPDEParser().setNoLineBreak(true);
	}

}
