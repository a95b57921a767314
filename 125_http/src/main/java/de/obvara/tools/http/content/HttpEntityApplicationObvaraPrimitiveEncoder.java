/*
 * Encodes any value as an application/vnd.obvara.primitive body. The value is serialized with
 * BONTools to a string and sent as a UTF-8 StringEntity. basicEncode delegates to createEntity,
 * which subclasses can override.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.serialize.BONTools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Encode data using BON serialization.
 * 
 */
public class HttpEntityApplicationObvaraPrimitiveEncoder extends
		HttpEntityEncoder {

	public HttpEntityApplicationObvaraPrimitiveEncoder() {
		super();
	}

	@Override
	protected HttpEntity basicEncode(Object value) throws IOException {
		return createEntity(value);
	}

	/**
	 * The entity's own Content-Type names the same media type that getContentType returns, with
	 * charset UTF-8 added.
	 */
	protected HttpEntity createEntity(Object value) throws IOException {
		String serialized = BONTools.serializeString(value);
		return new StringEntity(
				serialized,
				ContentType
						.create("application/vnd.obvara.primitive",
								StandardCharsets.UTF_8));
	}

	@Override
	public String getContentType() {
		return "application/vnd.obvara.primitive";
	}

}
