/*
 * Title tag whose content the executor base gathers into a new HtmlDocument of its own. Ended only
 * defers to the base, so the title text is not used here.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.HtmlDocument;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagTITLE extends PDLHtmlExecutorTag {

	protected PDLHtmlTagTITLE(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(pdlParser, parent, htmlTag, new HtmlDocument());
	}

	@Override
	public void ended() throws PDLParseException {
		super.ended();
	}

}
