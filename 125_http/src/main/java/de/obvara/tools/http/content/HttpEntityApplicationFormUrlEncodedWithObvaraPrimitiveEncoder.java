/*
 * Encodes form bodies whose leaf values are BON-serialized instead of converted to plain strings.
 * The recursive flattening is inherited; only serialize is replaced, so each leaf becomes the
 * UTF-8 text of its BON form.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.serialize.BONSerializationFactory;
import de.obvara.tools.serialize.ISerializationFactory;
import de.obvara.tools.serialize.ISerializer;
import de.obvara.tools.serialize.StreamSerializationContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class HttpEntityApplicationFormUrlEncodedWithObvaraPrimitiveEncoder
		extends HttpEntityApplicationFormUrlEncodedEncoder {

	/**
	 * Shared by every instance; each serialize call creates its own context and serializer.
	 */
	private static final ISerializationFactory FACTORY = new BONSerializationFactory();

	public HttpEntityApplicationFormUrlEncodedWithObvaraPrimitiveEncoder() {
		super();
	}

	@Override
	protected String serialize(Object value) throws IOException {
		// Unlike the base serialize, null is not mapped to "" here; it is handed to the
		// serializer.
		StreamSerializationContext context = new StreamSerializationContext();
		ISerializer serializer = FACTORY.createSerializer(context);
		serializer.serialize(value);
		// The serialized bytes are read as UTF-8 text; the form entity then percent-encodes that
		// text again as UTF-8.
		return new String(context.getBytes(), StandardCharsets.UTF_8);
	}

}
