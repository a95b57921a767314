/*
 * Top of the tag tree, created with a null parent and a null HTML element, so it needs only the
 * handler.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.impl.HtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagRoot extends PDLHtmlTag {

	public PDLHtmlTagRoot(PDLHtmlHandler pdlParser) {
		super(pdlParser, null, new HtmlTag(""), null);
	}

}
