/*
 * Decodes an application/vnd.obvara.primitive body by reading all its bytes and deserializing them
 * with BONTools. A missing body yields null.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.serialize.BONTools;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class HttpEntityApplicationObvaraPrimitiveDecoder extends
		HttpEntityDecoder {

	public HttpEntityApplicationObvaraPrimitiveDecoder() {
		super();
	}

	@Override
	protected Object basicDecode(Header[] headers, HttpEntity entity)
			throws IOException {
		if (entity == null) {
			return null;
		}
		// The whole body is buffered in memory before deserialization.
		byte[] entityContent = EntityUtils.toByteArray(entity);
		return BONTools.deserialize(entityContent);
	}

	@Override
	public String getContentType() {
		return "application/vnd.obvara.primitive";
	}

}
