/*
 * Wraps an in-memory byte array as a multipart content body, defaulting to
 * application/octet-stream. The array is held by reference, its length is reported as the content
 * length, and writeTo writes it in one call with binary transfer encoding.
 */
package de.obvara.tools.http.httpcomponents;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.content.AbstractContentBody;

public class ByteBody extends AbstractContentBody {
	private final byte[] bytes;

	/**
	 * Starts null and is only returned by getCharset; writeTo ignores it.
	 */
	private String charset;

	private String filename;

	public ByteBody(byte[] bytes) {
		super(ContentType.APPLICATION_OCTET_STREAM);
		this.bytes = bytes;
	}

	public ByteBody(ContentType contentType, byte[] bytes) {
		super(contentType);
		this.bytes = bytes;
	}

	public String getCharset() {
		return charset;
	}

	public long getContentLength() {
		// Requires a non-null array; an empty array gives a length of 0.
		return bytes.length;
	}

	public String getFilename() {
		return filename;
	}

	public String getTransferEncoding() {
		return MIME.ENC_BINARY;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(bytes);
	}

}
