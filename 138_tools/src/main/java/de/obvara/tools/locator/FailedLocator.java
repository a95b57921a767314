package de.obvara.tools.locator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An {@link ILocator} standing for a resource that could not be located:
 * every access to the content fails with the original cause.
 */
public class FailedLocator extends CommonLocator<Object> {

	private final Throwable cause;

	public FailedLocator(Throwable cause) {
		super();
		this.cause = cause;
		// A failed locator is always read only.
		setReadOnly();
	}

	protected IOException createException() {
		// Each call builds a new exception that carries the cause. The message is "locator failed"
		// when there is no cause.
		return new IOException(cause == null ? "locator failed" : cause //$NON-NLS-1$
				.getMessage(), cause);
	}

	@Override
	public void delete() throws IOException {
		throw createException();
	}

	@Override
	public boolean exists() {
		return false;
	}

	public Throwable getCause() {
		return cause;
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
	public InputStream getInputStream() throws IOException {
		throw createException();
	}

	@Override
	public long getLength() throws IOException {
		// The length is -1 instead of an exception, so size queries do not fail.
		return -1;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		throw createException();
	}

	@Override
	public ILocator<Object> getParent() {
		return null;
	}

	@Override
	public String getTypedName() {
		// Every instance has the same name, so the full name, path and toString are all "failed".
		return "failed"; //$NON-NLS-1$
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ILocator<Object>[] listLocators(ILocatorNameFilter filter)
			throws IOException {
		throw createException();
	}

	@Override
	public void rename(String newName) throws IOException {
		throw createException();
	}
}
