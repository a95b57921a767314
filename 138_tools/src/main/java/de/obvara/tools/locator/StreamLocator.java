package de.obvara.tools.locator;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An {@link ILocator} on an already open stream. The stream can be read (or
 * written) once.
 */
public class StreamLocator extends CommonLocator<Object> {

	private InputStream inputStream;

	private OutputStream outputStream;

	private final String localName;

	private final String type;

	public StreamLocator(InputStream inputStream, String localName, String type) {
		super();
		this.inputStream = inputStream;
		this.localName = localName == null ? "" : localName; //$NON-NLS-1$
		this.type = type;
		// An input locator is read-only; only the output constructor allows writing.
		setReadOnly();
	}

	public StreamLocator(OutputStream outputStream, String localName,
			String type) {
		super();
		this.outputStream = outputStream;
		this.localName = localName == null ? "" : localName; //$NON-NLS-1$
		this.type = type;
	}

	@Override
	public void delete() throws IOException {
		throw new IOException("unsupported operation"); //$NON-NLS-1$
	}

	@Override
	public boolean exists() {
		// The locator exists only until its input stream has been taken; an output-only locator
		// never exists.
		return inputStream != null;
	}

	@Override
	public ILocator<Object> getChild(String name) {
		return null;
	}

	@Override
	public String getFullName() {
		return getTypedName();
	}

	@Override
	public synchronized InputStream getInputStream() throws IOException {
		// Synchronized hand-out: the first call gets the stream, every later call fails.
		if (inputStream == null) {
			throw new IOException("no input stream available"); //$NON-NLS-1$
		}
		InputStream result = inputStream;
		inputStream = null;
		return new FilterInputStream(result) {
			// wrapper so that the stream is handed out once
		};
	}

	@Override
	public long getLength() throws IOException {
		// The length of an open stream is unknown, so -1 is returned.
		return -1;
	}

	@Override
	public String getLocalName() {
		return localName;
	}

	@Override
	public synchronized OutputStream getOutputStream() throws IOException {
		if (outputStream == null) {
			throw new IOException("no output stream available"); //$NON-NLS-1$
		}
		OutputStream result = outputStream;
		outputStream = null;
		// The caller gets a wrapper, not the stream itself, and a second call fails.
		return new FilterOutputStream(result) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
			}
		};
	}

	@Override
	public ILocator<Object> getParent() {
		return null;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getTypedName() {
		if (type == null || type.isEmpty()) {
			return localName;
		}
		// Example: local name "data" and type "csv" give "data.csv"; a null or empty type gives
		// just "data".
		return localName + "." + type; //$NON-NLS-1$
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ILocator<Object>[] listLocators(ILocatorNameFilter filter)
			throws IOException {
		return new ILocator[0];
	}

	@Override
	public void rename(String newName) throws IOException {
		throw new IOException("unsupported operation"); //$NON-NLS-1$
	}
}
