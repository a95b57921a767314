package de.obvara.tools.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles one XML element (and creates the handlers of its children) while a
 * {@link SAXContextBasedHandler} parses a document.
 */
public interface ISAXElementHandler {

	/**
	 * Character content of the element.
	 * 
	 * @param chars
	 * @param start
	 * @param length
	 * @throws SAXException
	 */
	public void characters(char[] chars, int start, int length)
			throws SAXException;

	/**
	 * The end of the element.
	 * 
	 * @param uri
	 * @param localName
	 * @param qName
	 * @throws SAXException
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException;

	/**
	 * The handler of the whole parse.
	 * 
	 * @return The handler of the whole parse
	 */
	public SAXContextBasedHandler getContextHandler();

	/**
	 * The handler of the enclosing element or null.
	 * 
	 * @return The parent handler or null
	 */
	public ISAXElementHandler getParent();

	/**
	 * The attributes of the element, called once after the handler was
	 * created.
	 * 
	 * @param attributes
	 * @throws SAXException
	 */
	public void processAttributes(Attributes attributes) throws SAXException;

	/**
	 * Gives the element handler access to the handler of the whole parse.
	 */
	public void setContextHandler(SAXContextBasedHandler contextHandler);

	/**
	 * Links the handler to the handler of the enclosing element, so getParent can walk up the
	 * nesting; the root element's parent stays null.
	 */
	public void setParent(ISAXElementHandler parent);

	/**
	 * The start of a child element; the result handles the child.
	 * 
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param attributes
	 * @return The handler of the child element
	 * @throws SAXException
	 */
	public ISAXElementHandler startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException;
}
