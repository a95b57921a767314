/*
 * Builds an application/octet-stream entity by choosing a byte source from the value's type. Files
 * stream from disk, and locators stream through a locator entity. Byte arrays and null become
 * in-memory entities, and any other value is converted to a string whose bytes are sent.
 * basicEncode does no wrapping and passes the value straight to createEntity.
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

public class HttpEntityApplicationOctetEncoder extends HttpEntityEncoder {

	@Override
	protected HttpEntity basicEncode(Object value) throws IOException {
		return createEntity(value);
	}

	protected HttpEntity createEntity(Object value) throws IOException {
		if (value instanceof File file) {
			FileEntity entity = new FileEntity(file);
			entity.setContentType("application/octet-stream");
			return entity;
		}
		// These checks run ahead of the generic locator cases, so a FileLocator is served from its
		// underlying file.
		if (value instanceof FileLocator) {
			File locatorFile = ((FileLocator) value).getFile();
			FileEntity entity = new FileEntity(locatorFile);
			entity.setContentType("application/octet-stream");
			return entity;
		}
		if (value instanceof ILocator) {
			LocatorEntity entity = new LocatorEntity((ILocator) value);
			entity.setContentType("application/octet-stream");
			return entity;
		}
		if (value instanceof ILocatorSupport) {
			LocatorEntity entity = new LocatorEntity(((ILocatorSupport) value).getLocator());
			entity.setContentType("application/octet-stream");
			return entity;
		}
		if (value instanceof byte[]) {
			ByteArrayEntity entity = new ByteArrayEntity((byte[]) value);
			entity.setContentType("application/octet-stream");
			return entity;
		}
		// A null value yields an empty body instead of failing.
		if (value == null) {
			ByteArrayEntity entity = new ByteArrayEntity(new byte[0]);
			entity.setContentType("application/octet-stream");
			return entity;
		}
		try {
			String tempString = ConverterRegistry.get().convert(value,
					String.class);
			// The string is turned into bytes with the platform default charset.
			ByteArrayEntity entity = new ByteArrayEntity(tempString.getBytes());
			entity.setContentType("application/octet-stream");
			return entity;
		} catch (ConversionException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The auto encoder's getEncoderBinary looks up the registry under this same string.
	 */
	@Override
	public String getContentType() {
		return "application/octet-stream";
	}
}
