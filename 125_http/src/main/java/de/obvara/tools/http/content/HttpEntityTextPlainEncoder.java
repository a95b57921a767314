/*
 * Encodes one value as a text/plain entity. Files, file locators, other locators and byte arrays
 * are streamed as they are under the text/plain type, and null becomes an empty entity. Any other
 * value is converted to a String by the ConverterRegistry and sent as UTF-8.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.http.httpcomponents.FileEntity;
import de.obvara.tools.http.httpcomponents.LocatorEntity;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class HttpEntityTextPlainEncoder extends HttpEntityEncoder {

	@Override
	protected HttpEntity basicEncode(Object value) throws IOException {
		return createEntity(value);
	}

	protected HttpEntity createEntity(Object value) throws IOException {
		// File and FileLocator come first, so a file locator is sent as a FileEntity rather than a
		// LocatorEntity.
		if (value instanceof File) {
			File file = (File) value;
			FileEntity entity = new FileEntity(file);
			entity.setContentType("text/plain");
			return entity;
		} else if (value instanceof FileLocator) {
			File file = ((FileLocator) value).getFile();
			FileEntity entity = new FileEntity(file);
			entity.setContentType("text/plain");
			return entity;
		} else if (value instanceof ILocator) {
			LocatorEntity entity = new LocatorEntity((ILocator) value);
			entity.setContentType("text/plain");
			return entity;
		} else if (value instanceof ILocatorSupport) {
			LocatorEntity entity = new LocatorEntity(
					((ILocatorSupport) value).getLocator());
			entity.setContentType("text/plain");
			return entity;
		} else if (value instanceof byte[]) {
			ByteArrayEntity entity = new ByteArrayEntity((byte[]) value);
			entity.setContentType("text/plain");
			return entity;
		} else if (value == null) {
			// Null gives an empty body rather than a null entity.
			return new StringEntity("");
		}
		try {
			String s = ConverterRegistry.get().convert(value, String.class);
			return new StringEntity(s, ContentType.create(
					"text/plain", "UTF-8"));
		} catch (ConversionException e) {
			// Conversion failures surface as IOException, so callers handle a single exception
			// type.
			throw new IOException(e);
		}
	}

	@Override
	public String getContentType()
	{
		return "text/plain";
	}
}
