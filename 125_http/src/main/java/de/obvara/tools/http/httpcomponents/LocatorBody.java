/*
 * A multipart content body that streams the contents of an ILocator. The filename and the length
 * come from the locator. The length is -1, meaning unknown, when the locator throws IOException.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * The implementation mimics {@link org.apache.http.entity.mime.content.FileBody}
 * 
 */
public class LocatorBody extends AbstractContentBody {

	/**
	 * Starts null and is only stored for getCharset; writeTo does not use it.
	 */
	private String charset;

	private final ILocator locator;

	public LocatorBody(ILocator locator) {
		super(ContentType.APPLICATION_OCTET_STREAM);
		this.locator = locator;
	}

	public LocatorBody(ILocator locator, ContentType contentType) {
		super(contentType);
		this.locator = locator;
	}

	public String getCharset() {
		return charset;
	}

	@Override
	public long getContentLength() {
		try {
			return locator.getLength();
		} catch (IOException e) {
			return -1;
		}
	}

	@Override
	public String getFilename() {
		// The part's filename is taken from the locator's name on every call.
		return locator.getName();
	}

	public ILocator getLocator() {
		return locator;
	}

	@Override
	public String getTransferEncoding() {
		return MIME.ENC_BINARY;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// Each call opens a fresh stream from the locator. The finally block closes it even when
		// the copy fails, so the body can be written more than once.
		InputStream is = null;
		try {
			is = locator.getInputStream();
			StreamTools.copy(is, out);
		} finally {
			StreamTools.close(is);
		}
	}
}
