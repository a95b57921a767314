/*
 * Adapts the TagSoup SAX parser to an IHtmlHandler. parse feeds the reader to a TagSoup Parser
 * whose anonymous DefaultHandler forwards document, element and text events to this class's
 * same-named methods. Those methods turn the events into HtmlTag objects or text calls on the
 * handler. Any handler exception is wrapped in a SAXException so it can cross the SAX callbacks,
 * and parse unwraps it into an IOException.
 */
package de.obvara.html.impl.tagsoup;

import de.obvara.html.IHtmlHandler;
import de.obvara.html.impl.AbstractHtmlParser;
import de.obvara.html.impl.HtmlTag;

import java.io.IOException;
import java.io.Reader;

import javax.swing.text.html.HTML;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TagSoupParser extends AbstractHtmlParser {

	public TagSoupParser(IHtmlHandler handler) {
		super(handler);
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		try {
			getHandler().text(ch, start, length);
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	public void endDocument() throws SAXException {
		try {
			getHandler().endDocument();
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		// End tags carry only the local name, with no attributes or block and break flags.
		HtmlTag tag = new HtmlTag(localName);
		try {
			getHandler().endTag(tag);
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	/**
	 * parse the reader's content by using the Tag Soup parser.
	 * 
	 */
	@Override
	public void parse(Reader reader) throws IOException {
		try {
			// Only these five callbacks are forwarded; every other SAX event falls back to
			// DefaultHandler's empty default.
			DefaultHandler handler = new DefaultHandler() {
				@Override
				public void characters(char[] ch, int start, int length) throws SAXException {
					TagSoupParser.this.characters(ch, start, length);
				}

				@Override
				public void endDocument() throws SAXException {
					TagSoupParser.this.endDocument();
				}

				@Override
				public void endElement(String uri, String localName, String qName)
						throws SAXException {
					TagSoupParser.this.endElement(uri, localName, qName);
				}

				@Override
				public void startDocument() throws SAXException {
					TagSoupParser.this.startDocument();
				}

				@Override
				public void startElement(String uri, String localName, String qName,
						Attributes attributes) throws SAXException {
					TagSoupParser.this.startElement(uri, localName, qName, attributes);
				}
			};

			Parser parser = new Parser();
			parser.setContentHandler(handler);
			parser.parse(new InputSource(reader));
		} catch (SAXException e) {
			// The wrapped handler exception is used as the cause when present, so callers see the
			// original failure rather than the SAX wrapper.
			if (e.getException() != null) {
				throw new IOException(e.getMessage(), e.getException());
			} else {
				throw new IOException(e.getMessage(), e);
			}
		}
	}

	public void startDocument() throws SAXException {
		try {
			getHandler().startDocument();
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		HtmlTag tag = new HtmlTag(localName);
		for (int i = 0; i < attributes.getLength(); i++) {
			tag.setAttribute(attributes.getLocalName(i), attributes.getValue(i));
		}
		// Swing's HTML.getTag returns null for names outside its fixed tag table, such as custom
		// elements, and then HtmlTag's default flags are left unchanged.
		HTML.Tag htmlTag = HTML.getTag(localName);
		if (htmlTag != null) {
			tag.setBlock(htmlTag.isBlock());
			tag.setBreak(htmlTag.breaksFlow());
		}
		try {
			getHandler().startTag(tag);
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

}
