package de.obvara.tools.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A base for {@link ISAXElementHandler} implementations: character content
 * and end are ignored, child elements are skipped.
 */
public abstract class SAXAbstractElementHandler implements ISAXElementHandler {

	/**
	 * Set by SAXContextBasedHandler before the handler receives attribute, character or child
	 * events.
	 */
	private SAXContextBasedHandler contextHandler;

	private ISAXElementHandler parent;

	protected SAXAbstractElementHandler() {
		super();
	}

	@Override
	public void characters(char[] chars, int start, int length)
			throws SAXException {
		// ignored
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// nothing to do
	}

	@Override
	public SAXContextBasedHandler getContextHandler() {
		return contextHandler;
	}

	@Override
	public ISAXElementHandler getParent() {
		return parent;
	}

	@Override
	public void processAttributes(Attributes attributes) throws SAXException {
		// ignored
	}

	@Override
	public void setContextHandler(SAXContextBasedHandler contextHandler) {
		this.contextHandler = contextHandler;
	}

	@Override
	public void setParent(ISAXElementHandler parent) {
		this.parent = parent;
	}

	@Override
	public ISAXElementHandler startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		// By default each child element gets a fresh ignoring handler, so unknown elements and all
		// their content are dropped; subclasses override this to handle the children they know.
		return new IgnoreElementHandler();
	}
}
