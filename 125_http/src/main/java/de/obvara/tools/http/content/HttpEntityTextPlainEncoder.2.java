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
		HttpEntity entity = createEntity(value);
		return entity;
	}

	/**
	 * Every branch labels the entity text/plain. FileLocator is checked before ILocator so that it
	 * gets a FileEntity.
	 */
	protected HttpEntity createEntity(Object value) throws IOException {
		if (value instanceof File) {
			File file = (File) value;
			FileEntity entity = new FileEntity(file);
			entity.setContentType("text/plain");
			return entity;
		}
		if (value instanceof FileLocator) {
			File file = ((FileLocator) value).getFile();
			FileEntity entity = new FileEntity(file);
			entity.setContentType("text/plain");
			return entity;
		}
		if (value instanceof ILocator) {
			LocatorEntity entity = new LocatorEntity((ILocator) value);
			entity.setContentType("text/plain");
			return entity;
		}
		if (value instanceof ILocatorSupport) {
			LocatorEntity entity = new LocatorEntity(((ILocatorSupport) value).getLocator());
			entity.setContentType("text/plain");
			return entity;
		}
		if (value instanceof byte[]) {
			ByteArrayEntity entity = new ByteArrayEntity((byte[]) value);
			entity.setContentType("text/plain");
			return entity;
		}
		if (value == null) {
			// The empty entity for null is created without setting a content type here.
			return new StringEntity("");
		}
		try {
			// Other values are converted to a string and sent with an explicit UTF-8 charset.
			// Conversion failures surface as IOException.
			String serialized = (String) ConverterRegistry.get().convert(value, String.class);
			StringEntity entity = new StringEntity(serialized, ContentType.create("text/plain", "UTF-8"));
			return entity;
		} catch (ConversionException e) {
			throw new IOException(e);
		}
	}

	public String getContentType() {
		return "text/plain";
	}

}
