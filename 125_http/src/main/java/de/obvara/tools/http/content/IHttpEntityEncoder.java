package de.obvara.tools.http.content;

import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * Encode rich objects to {@link HttpEntity} instances.
 */
public interface IHttpEntityEncoder {

	/**
	 * Reserved argument name that marks a value as wrapped.
	 */
	final static String ARG_WRAPPED = "_wrapped";

	/**
	 * Encode <code>value</code> as content {@link HttpEntity}.
	 * 
	 * @param value
	 * @return The {@link HttpEntity} or <code>null</code> if value is
	 *         <code>null</code>.
	 * @throws IOException
	 */
	public HttpEntity encode(Object value) throws IOException;

	/**
	 * 
	 * @return the content type implemented by the encoder
	 */
	String getContentType();
}
