/*
 * An HttpEntity whose content is read from an ILocator. Each getContent or writeTo call opens a
 * new input stream from the locator, and the entity reports itself as repeatable and
 * non-streaming. The length comes from the locator, or is -1 when the locator throws IOException.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.content.IMimeTypeSupport;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentType;

public class LocatorEntity extends AbstractHttpEntity {
	private final ILocator locator;

	public LocatorEntity(ILocator locator) {
		super();
		this.locator = locator;
		// The content type is taken from the locator only when it implements IMimeTypeSupport;
		// otherwise the header stays unset.
		if (locator instanceof IMimeTypeSupport) {
			setContentType(((IMimeTypeSupport) locator).getContentType());
		}
	}

	public LocatorEntity(ILocator locator, ContentType contentType) {
		this.locator = locator;
		// A null contentType leaves the content type header unset.
		if (contentType != null) {
			this.setContentType(contentType.toString());
		}
	}

	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
		// Returns a new stream from the locator on every call; the caller must close it.
		return locator.getInputStream();
	}

	@Override
	public long getContentLength() {
		try {
			return locator.getLength();
		} catch (IOException e) {
			return -1;
		}
	}

	public ILocator getLocator() {
		return locator;
	}

	/**
	 * Tells that this can be streamed out multiple times. 
	 */
	@Override
	public boolean isRepeatable() {
		return true;
	}

	/**
	 * Tells that this entity is not streaming.
	 * @return <code>false</code> The content is not streaming.
	 */
	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public void writeTo(OutputStream os) throws IOException {
		// Checks the argument before the locator is opened, so a null stream never opens an input
		// stream.
		if (os == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		InputStream is = null;
		try {
			is = locator.getInputStream();
			StreamTools.copy(is, os);
		} finally {
			StreamTools.close(is);
		}
	}
}
