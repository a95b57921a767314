package de.obvara.tools.linkednode;

import javax.xml.parsers.SAXParserFactory;

import de.obvara.tools.serialize.IDeserializer;
import de.obvara.tools.serialize.ISerializationFactory;
import de.obvara.tools.serialize.ISerializer;
import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.StreamSerializationContext;

/**
 * Serializes linked nodes as XML ({@link LinkedNodeSerializer}) and reads them back
 * ({@link LinkedNodeHandler}).
 */
public class LinkedNodeSerializationFactory implements ISerializationFactory {

	public LinkedNodeSerializationFactory() {
		super();
	}

	@Override
	public IDeserializer createDeserializer(SerializationContext context) {
		// The context must be a StreamSerializationContext, else ClassCastException.
		final StreamSerializationContext streamContext = (StreamSerializationContext) context;
		return () -> {
			LinkedNodeHandler handler = new LinkedNodeHandler();
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// The handler falls back to qualified names when local names are empty.
				factory.setNamespaceAware(false);
				// External entities are off, so the document can't pull in content from files or
				// URLs.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				factory.newSAXParser().parse(streamContext.getInputStream(), handler);
			} catch (Exception e) {
				// Configuration and parse failures all become an IOException that keeps the cause.
				throw new java.io.IOException(e.getMessage(), e);
			}
			// The result is null if the document held no node element.
			return handler.getNode();
		};
	}

	@Override
	public ISerializer createSerializer(SerializationContext context) {
		return new LinkedNodeSerializer(context);
	}
}
