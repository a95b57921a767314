package de.obvara.tools.locator;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * A {@link DelegatingLocator} that allows no changes to the wrapped locator.
 * 
 * @param <T>
 *            The kind of resource behind the locator
 */
public class ReadOnlyLocator<T> extends DelegatingLocator<T> {

	public ReadOnlyLocator(ILocator<T> locator) {
		super(locator);
	}

	@Override
	public void delete() throws IOException {
		// Every change operation fails with an IOException, whatever the wrapped locator allows.
		throw new IOException("locator is read only"); //$NON-NLS-1$
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		throw new IOException("locator is read only"); //$NON-NLS-1$
	}

	@Override
	public Writer getWriter() throws IOException {
		throw new IOException("locator is read only"); //$NON-NLS-1$
	}

	@Override
	public Writer getWriter(String encoding) throws IOException {
		throw new IOException("locator is read only"); //$NON-NLS-1$
	}

	@Override
	public boolean isReadOnly() {
		// True even when the wrapped locator itself is writable.
		return true;
	}

	@Override
	public void rename(String newName) throws IOException {
		throw new IOException("locator is read only"); //$NON-NLS-1$
	}

	@Override
	public void setReadOnly() {
		// always read only
	}
}
