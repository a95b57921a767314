/*
 * Collects the text of a style element and, when the tag ends, parses it with the handler's style
 * sheet parser and installs the result as the handler's style sheet.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.html.IStyleSheet;
import de.obvara.html.IStyleSheetParser;
import de.obvara.pdf.layout.html.model.HtmlDocument;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.io.IOException;
import java.io.StringReader;

public class PDLHtmlTagSTYLE extends PDLHtmlExecutorTag {

	protected PDLHtmlTagSTYLE(PDLHtmlHandler pdlParser, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(pdlParser, parent, htmlTag, new HtmlDocument());
	}

	@Override
	public void ended() throws PDLParseException {
		String type = getHtmlTag().getAttribute("type");
		// A missing type attribute counts as CSS. Any other type, compared without regard to case,
		// is skipped.
		if (type == null) {
			type = "text/css";
		}
		if ("text/css".equalsIgnoreCase(type)) {
			IStyleSheetParser styleSheetParser = getPDEHandler()
					.getStyleSheetParser();
			// Without a parser the content is ignored and the current style sheet stays in place.
			if (styleSheetParser != null) {
				try {
					IStyleSheet stylesheet = styleSheetParser
							.parseStyleSheet(new StringReader(getContent()));
					getPDEHandler().setStyleSheet(stylesheet);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		super.ended();
	}

}
