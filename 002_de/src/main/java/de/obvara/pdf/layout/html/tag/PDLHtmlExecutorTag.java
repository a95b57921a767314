/*
 * Buffers the raw character data delivered between a tag's start and end into one string, for
 * subclasses to read through getContent. started() creates a fresh buffer without calling the
 * superclass, each text() call appends the given character range, and ended() does nothing, so the
 * tag lays out nothing of its own.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.HtmlElement;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.io.StringWriter;

/**
 * A tag (i.e. <script>) that collects its text content until the closing tag
 * is reached.
 * 
 */
abstract public class PDLHtmlExecutorTag extends PDLHtmlTag {

	private StringWriter content;

	public PDLHtmlExecutorTag(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag, HtmlElement htmlElement) {
		super(handler, parent, htmlTag, htmlElement);
	}

	public void ended() throws PDLParseException {
		// ignore
	}

	/**
	 * Only valid after started() has run; before that the buffer is null.
	 */
	protected String getContent() {
		return content.toString();
	}

	protected boolean isBlock() {
		return false;
	}

	protected boolean isBreak() {
		return false;
	}

	protected boolean isCreateNewPad() {
		return false;
	}

	protected boolean isForcedBreak() {
		return false;
	}

	protected boolean isParagraph() {
		return false;
	}

	public void started() throws PDLParseException {
		content = new StringWriter();
	}

	public void text(char[] ch, int start, int length) throws PDLParseException {
		content.write(ch, start, length);
	}

}
