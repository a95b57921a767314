package de.obvara.tools.http.content;

import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * Turns a value into an HttpEntity. getContentType names the media type it produces.
 */
public interface IHttpEntityEncoder {

	public static final String ARG_WRAPPED = "_wrapped";

	HttpEntity encode(Object value) throws IOException;

	String getContentType();
}
