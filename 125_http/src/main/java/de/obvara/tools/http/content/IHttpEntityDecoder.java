package de.obvara.tools.http.content;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Facility to decode a {@link HttpEntity}'s content to a more specific object
 * model.
 * <p>
 * The decoder is typically selected by the entities content type.
 * "application/octet-stream" for binary,"text/plain" for text based content
 * encoding.
 * 
 */
public interface IHttpEntityDecoder {

	/**
	 * Decode the {@link HttpEntity}'s content and return an appropriate object.
	 * <p>
	 * The content encoding is implicitly used for text decoding if possible.
	 * 
	 * @param headers
	 * @param entity
	 * @return The object representation or <code>null</code>.
	 * @throws IOException
	 */
	public Object decode(Header[] headers, HttpEntity entity) throws IOException;

	/**
	 * 
	 * @return the accepted generic content type
	 */
	public String getContentType();
}
