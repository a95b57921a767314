package de.obvara.tools.http.content;

import de.obvara.tools.serialize.BONSerializationFactory;
import de.obvara.tools.serialize.ISerializationFactory;
import de.obvara.tools.serialize.ISerializer;
import de.obvara.tools.serialize.StreamSerializationContext;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Support for serializing primitive non string types into obvara primitives
 *
 */
public class HttpEntityMultipartFormDataWithObvaraPrimitiveEncoder extends HttpEntityMultipartFormDataEncoder {
	/**
	 * A single factory is shared by all instances; each call creates its own context and
	 * serializer.
	 */
	private static final ISerializationFactory FACTORY = new BONSerializationFactory();

	@Override
	protected ContentBody createEntityStringBody(MultipartEntity entity, Object value) throws IOException {
		// The content type marks the part as serialized by this encoder rather than as plain text.
		return new StringBody(serialize(value), "application/vnd.obvara.primitive", 
				Charset.forName("UTF-8"));
	}

	@Override
	protected String serialize(Object value) throws IOException {
		StreamSerializationContext context = new StreamSerializationContext();
		ISerializer serializer = FACTORY.createSerializer(context);
		serializer.serialize(value);
		return new String(context.getBytes(), StandardCharsets.UTF_8);		
	}
}
