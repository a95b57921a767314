package de.obvara.tools.locator;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * A base for {@link ILocator} implementations that derives the names from
 * {@link #getName()} and {@link #getPath()}.
 * 
 * @param <T>
 *            The kind of resource behind the locator
 */
public abstract class AbstractLocator<T> implements ILocator<T> {

	private boolean readOnly = false;

	private boolean synchSynchronous = false;

	protected AbstractLocator() {
		super();
	}

	@Override
	public String getFullName() {
		// The full name defaults to the path; only getName and getPath are left for subclasses to
		// supply.
		return getPath();
	}

	@Override
	public String getLocalName() {
		return FileTools.getBaseName(getName());
	}

	/**
	 * Not supported by default.
	 */
	@Override
	public IRandomAccess getRandomAccess() throws IOException {
		return null;
	}

	@Override
	public Reader getReader() throws IOException {
		// Without an encoding, InputStreamReader decodes with the platform default charset.
		return new InputStreamReader(getInputStream());
	}

	@Override
	public Reader getReader(String encoding) throws IOException {
		// A null encoding falls back to the platform default, because InputStreamReader rejects a
		// null charset name.
		if (encoding == null) {
			return new InputStreamReader(getInputStream());
		}
		return new InputStreamReader(getInputStream(), encoding);
	}

	@Override
	public String getType() {
		return FileTools.getExtension(getName());
	}

	@Override
	public String getTypedName() {
		return getName();
	}

	@Override
	public Writer getWriter() throws IOException {
		// Like getReader(), this uses the platform default charset when no encoding is given.
		return new OutputStreamWriter(getOutputStream());
	}

	@Override
	public Writer getWriter(String encoding) throws IOException {
		if (encoding == null) {
			return new OutputStreamWriter(getOutputStream());
		}
		return new OutputStreamWriter(getOutputStream(), encoding);
	}

	@Override
	public boolean isOutOfSynch() {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public boolean isSynchSynchronous() {
		return synchSynchronous;
	}

	@Override
	public void setReadOnly() {
		readOnly = true;
	}

	@Override
	public void setSynchSynchronous(boolean synchSynchronous) {
		this.synchSynchronous = synchSynchronous;
	}

	@Override
	public void synch() {
		// nothing to compare by default
	}

	@Override
	public String toString() {
		return getFullName();
	}

	@Override
	public URI toURI() {
		return null;
	}

	@Override
	public URL toURL() {
		// Returns null when there is no URI, when the URI is not absolute, or when no URL handler
		// exists for its scheme.
		URI uri = toURI();
		if (uri == null) {
			return null;
		}
		try {
			return uri.toURL();
		} catch (MalformedURLException | IllegalArgumentException e) {
			return null;
		}
	}
}
