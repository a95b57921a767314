/*
 * Decodes form bodies whose individual values are BON-serialized. Parsing and the map building are
 * inherited; only the per-value hook is replaced, so each field value is deserialized into an
 * object.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.serialize.BONSerializationFactory;
import de.obvara.tools.serialize.IDeserializer;
import de.obvara.tools.serialize.ISerializationFactory;
import de.obvara.tools.serialize.StreamSerializationContext;

import java.io.IOException;

/**
 * Can decode form data whose values are BON serialized objects.
 * 
 */
@Deprecated
public class HttpEntityApplicationFormUrlEncodedWithObvaraPrimitiveDecoder
		extends HttpEntityApplicationFormUrlEncodedDecoder {

	/**
	 * A single factory is shared by every instance; each call builds its own context and
	 * deserializer.
	 */
	private static final ISerializationFactory FACTORY = new BONSerializationFactory();

	public HttpEntityApplicationFormUrlEncodedWithObvaraPrimitiveDecoder() {
		super();
	}

	@Override
	protected Object deserialize(String value) throws IOException {
		// Each field value, already percent-decoded, is parsed as a separate BON stream.
		StreamSerializationContext context = new StreamSerializationContext(
				value);
		IDeserializer deserializer = FACTORY.createDeserializer(context);
		return deserializer.deserialize();
	}

}
