package de.obvara.tools.serialize.xml;

import de.obvara.tools.serialize.ISerializationFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Helpers for XML serialization.
 */
public class XMLSerializationTools {

	/**
	 * The XML encoding (UTF-8) of {@code object}, written by a serializer of
	 * {@code factory}.
	 * 
	 * @param factory
	 * @param object
	 * @param prettyFormat
	 *            true to indent the XML
	 * @return The XML bytes
	 * @throws IOException
	 */
	public static byte[] serialize(ISerializationFactory factory,
			Object object, boolean prettyFormat) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The prettyFormat flag reaches the serializer through the context; the one-argument
		// XMLSerializer constructor reads it from there.
		XMLSerializationContext context = new XMLSerializationContext(os,
				prettyFormat);
		factory.createSerializer(context).serialize(object);
		// The bytes are taken after serialize returns, so the serializer must have flushed its
		// output by then, as XMLSerializer does.
		return os.toByteArray();
	}

	private XMLSerializationTools() {
		super();
	}
}
