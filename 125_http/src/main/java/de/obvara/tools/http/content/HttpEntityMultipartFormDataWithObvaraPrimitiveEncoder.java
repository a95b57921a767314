/*
 * Changes only how text leaves of a multipart form are written: each is serialized with the BON
 * serialization factory and sent as UTF-8 with mime type application/vnd.obvara.primitive. The
 * recursive walk and the binary parts are inherited unchanged.
 */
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
 * Same as parent class but with support for primitive encoding in
 * Obvara-specific BON serialization.
 * 
 *
 * @see de.obvara.tools.http.content.HttpEntityMultipartFormDataEncoder
 */
public class HttpEntityMultipartFormDataWithObvaraPrimitiveEncoder extends
		HttpEntityMultipartFormDataEncoder {

	/**
	 * One factory is shared by all instances, while a fresh context and serializer are created for
	 * each value.
	 */
	private static final ISerializationFactory FACTORY = new BONSerializationFactory();

	@Override
	protected ContentBody createEntityStringBody(MultipartEntity entity,
			Object value) throws IOException {
		String s = serialize(value);
		final Charset charset = StandardCharsets.UTF_8;
		final String mimeType = "application/vnd.obvara.primitive";
		return new StringBody(s, mimeType, charset);
	}

	@Override
	protected String serialize(Object value) throws IOException {
		// This replaces the inherited serialize completely, so null and every other value go
		// through the BON serializer instead of the empty-string and converter rules; the
		// resulting bytes are read back as UTF-8.
		StreamSerializationContext context = new StreamSerializationContext();
		ISerializer serializer = FACTORY.createSerializer(context);
		serializer.serialize(value);
		return new String(context.getBytes(), StandardCharsets.UTF_8);
	}
}
