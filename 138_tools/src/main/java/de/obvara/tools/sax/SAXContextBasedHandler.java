package de.obvara.tools.sax;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that delegates each element to an {@link ISAXElementHandler}.
 * The handler for the document level is {@link #getDefaultDocumentElement()};
 * each element handler creates the handlers of its children.
 */
public abstract class SAXContextBasedHandler extends DefaultHandler {

	/**
	 * Stack of the open element handlers, innermost on top; the document level handler pushed by
	 * startDocument stays at the bottom until endDocument.
	 */
	private final Deque<ISAXElementHandler> handlers = new ArrayDeque<>();

	private Locator locator;

	protected SAXContextBasedHandler() {
		super();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		ISAXElementHandler current = handlers.peek();
		if (current != null) {
			current.characters(ch, start, length);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		handlers.clear();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Every startElement pushes exactly one entry, even when a handler is reused for its own
		// child, so each endElement pops the handler of the element that is ending.
		ISAXElementHandler current = handlers.poll();
		if (current != null) {
			markEndLocation(current);
			current.endElement(uri, localName, qName);
		}
	}

	/**
	 * The handler of the document level; it creates the handler of the
	 * document element.
	 * 
	 * @return The document level handler
	 */
	public abstract ISAXElementHandler getDefaultDocumentElement();

	/**
	 * The SAX locator of the parse or null.
	 * 
	 * @return The locator or null
	 */
	public Locator getDocumentLocator() {
		return locator;
	}

	/**
	 * Remember where the element of {@code handler} ends.
	 * 
	 * @param handler
	 */
	protected abstract void markEndLocation(ISAXElementHandler handler);

	/**
	 * Remember where the element of {@code handler} starts.
	 * 
	 * @param handler
	 */
	protected abstract void markStartLocation(ISAXElementHandler handler);

	@Override
	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	@Override
	public void startDocument() throws SAXException {
		handlers.clear();
		ISAXElementHandler document = getDefaultDocumentElement();
		document.setContextHandler(this);
		handlers.push(document);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		ISAXElementHandler parent = handlers.peek();
		ISAXElementHandler child;
		if (parent == null) {
			// The stack is empty only if startDocument was not called; the document level handler
			// then handles this element itself.
			child = getDefaultDocumentElement();
		} else {
			child = parent.startElement(uri, localName, qName, attributes);
		}
		if (child == null) {
			child = new IgnoreElementHandler();
		}
		// A handler that returned itself is already set up; setting its parent again would make it
		// its own parent.
		if (child != parent) {
			child.setContextHandler(this);
			child.setParent(parent);
			// Start location is marked before attributes are processed, so it is recorded even if
			// processAttributes throws.
			markStartLocation(child);
			child.processAttributes(attributes);
		}
		handlers.push(child);
	}
}
