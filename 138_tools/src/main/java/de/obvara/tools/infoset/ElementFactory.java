package de.obvara.tools.infoset;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The standard {@link IElementFactory}: in-memory elements and documents, XML parsing with the
 * JDK parser.
 */
public class ElementFactory implements IElementFactory {

	/**
	 * Process-wide and replaceable through set(); every later get() sees the replacement.
	 */
	private static IElementFactory Active = new ElementFactory();

	/**
	 * The active element factory.
	 */
	public static IElementFactory get() {
		return Active;
	}

	/**
	 * Replace the active element factory.
	 */
	public static void set(IElementFactory factory) {
		Active = factory;
	}

	public ElementFactory() {
		super();
	}

	protected StandardElement convert(org.w3c.dom.Element domElement) {
		StandardElement result = new StandardElement(domElement.getTagName());
		NamedNodeMap attributes = domElement.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			result.setAttributeValue(attribute.getNodeName(), attribute.getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		boolean hasText = false;
		// Text and CDATA nodes are joined. Comments, processing instructions and entity references
		// are dropped, because entity expansion is off.
		for (Node child = domElement.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				result.add(convert((org.w3c.dom.Element) child));
			} else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
				hasText = true;
			}
		}
		if (hasText) {
			String value = text.toString();
			// Whitespace between child elements is dropped, and mixed text is trimmed. A leaf
			// keeps its text as is: "<a> x </a>" gives " x ", but "<a> x <b/></a>" gives "x".
			// "<a></a>" has no text node, so its text stays null.
			if (!value.trim().isEmpty() || !result.hasElements()) {
				result.setText(result.hasElements() ? value.trim() : value);
			}
		}
		return result;
	}

	@Override
	public IDocument createDocument() {
		return new StandardDocument();
	}

	@Override
	public IElement createElement(String name) {
		return new StandardElement(name);
	}

	protected DocumentBuilder createDocumentBuilder() throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Prefixed names are kept as written, e.g. "ns:x" becomes the element name.
			factory.setNamespaceAware(false);
			// Secure processing with unexpanded entities keeps entity content out of the tree.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
	}

	protected IDocument parse(InputSource source) throws IOException {
		try {
			// A new builder is made for each parse, so no parser state is shared between calls.
			org.w3c.dom.Document dom = createDocumentBuilder().parse(source);
			IDocument result = createDocument();
			result.setRootElement(convert(dom.getDocumentElement()));
			return result;
		} catch (SAXException e) {
			// Parse errors reach callers as IOException and keep the parser's message.
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public IDocument parse(InputStream stream) throws IOException {
		return parse(new InputSource(stream));
	}

	@Override
	public IDocument parse(Reader reader) throws IOException {
		return parse(new InputSource(reader));
	}

}
