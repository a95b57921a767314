package de.obvara.tools.serialize.xml;

import de.obvara.tools.serialize.ISerializer;
import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.StreamSerializationContext;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A base for {@link ISerializer} implementations that write XML (UTF-8) as
 * SAX events. Subclasses write the object in
 * {@link #serialize(Object, ContentHandler)}.
 */
public abstract class XMLSerializer implements ISerializer {

	private static final String CDATA = "CDATA"; //$NON-NLS-1$

	private final SerializationContext context;

	private final boolean prettyFormat;

	public XMLSerializer(SerializationContext context) {
		// Indented only when the context is an XMLSerializationContext asking for it; all other
		// contexts give compact output.
		this(context, context instanceof XMLSerializationContext
				&& ((XMLSerializationContext) context).isPrettyFormat());
	}

	public XMLSerializer(SerializationContext context, boolean prettyFormat) {
		super();
		this.context = context;
		this.prettyFormat = prettyFormat;
	}

	/**
	 * Add the attribute {@code name} with {@code value}, unless
	 * {@code value} is null.
	 * 
	 * @param attributes
	 * @param name
	 * @param value
	 */
	protected void addAttribute(AttributesImpl attributes, String name,
			String value) {
		if (value == null) {
			return;
		}
		// Empty namespace URI with the name as local and qualified name; "CDATA" is the SAX type
		// for plain string attributes.
		attributes.addAttribute("", name, name, CDATA, value); //$NON-NLS-1$
	}

	protected TransformerHandler createHandler(OutputStream os)
			throws IOException {
		try {
			// The cast requires a factory that supports SAX input, as the JDK default does.
			SAXTransformerFactory factory = (SAXTransformerFactory) TransformerFactory
					.newInstance();
			// An identity transformer: SAX events are written out as they come.
			TransformerHandler handler = factory.newTransformerHandler();
			Transformer transformer = handler.getTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING,
					StandardCharsets.UTF_8.name());
			transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
			if (prettyFormat) {
				transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
				// Two spaces per nesting level; transformers that do not know this property may
				// reject it, which surfaces below as IOException.
				transformer.setOutputProperty(
						"{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			handler.setResult(new StreamResult(os));
			return handler;
		} catch (TransformerConfigurationException | IllegalArgumentException e) {
			throw new IOException("can not create XML writer", e); //$NON-NLS-1$
		}
	}

	/**
	 * Write {@code text} as character content.
	 * 
	 * @param handler
	 * @param text
	 * @throws SAXException
	 */
	protected void doCharacters(ContentHandler handler, String text)
			throws SAXException {
		if (text == null) {
			return;
		}
		char[] chars = text.toCharArray();
		// A null text writes nothing, while an empty text still sends an empty characters event.
		handler.characters(chars, 0, chars.length);
	}

	/**
	 * Write the end of the element {@code name}.
	 * 
	 * @param handler
	 * @param name
	 * @throws SAXException
	 */
	protected void doEndElement(ContentHandler handler, String name)
			throws SAXException {
		handler.endElement("", name, name); //$NON-NLS-1$
	}

	/**
	 * Write the start of the element {@code name} with {@code attributes}.
	 * 
	 * @param handler
	 * @param name
	 * @param attributes
	 * @throws SAXException
	 */
	protected void doStartElement(ContentHandler handler, String name,
			Attributes attributes) throws SAXException {
		// ContentHandler expects non-null Attributes, so null becomes an empty set.
		handler.startElement("", name, name, //$NON-NLS-1$
				attributes == null ? new AttributesImpl() : attributes);
	}

	public SerializationContext getContext() {
		return context;
	}

	public boolean isPrettyFormat() {
		return prettyFormat;
	}

	@Override
	public void serialize(Object object) throws IOException {
		if (!(context instanceof StreamSerializationContext)) {
			throw new IOException("no output stream"); //$NON-NLS-1$
		}
		OutputStream os = ((StreamSerializationContext) context)
				.getOutputStream();
		// A new handler per call, so each serialized object is a complete XML document of its own.
		TransformerHandler handler = createHandler(os);
		try {
			handler.startDocument();
			serialize(object, handler);
			handler.endDocument();
		} catch (SAXException e) {
			// Wrapped to keep the ISerializer contract of throwing only IOException.
			throw new IOException(e.getMessage(), e);
		}
		// The stream is flushed after endDocument so all output reaches os; it is not closed, the
		// caller owns it.
		os.flush();
	}

	/**
	 * Write {@code object} as SAX events to {@code handler}.
	 * 
	 * @param object
	 * @param handler
	 * @throws SAXException
	 * @throws IOException
	 */
	protected abstract void serialize(Object object, ContentHandler handler)
			throws SAXException, IOException;
}
