package de.obvara.tools.locator;

import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.URL;

/**
 * An {@link ILocator} that forwards all calls to another {@link ILocator}.
 * 
 * @param <T>
 *            The kind of resource behind the locator
 */
public class DelegatingLocator<T> implements ILocator<T> {

	/**
	 * Can be replaced through setLocator. Most methods fail with a NullPointerException while it
	 * is null; only hashCode and toString accept null.
	 */
	private ILocator<T> locator;

	public DelegatingLocator(ILocator<T> locator) {
		super();
		this.locator = locator;
	}

	@Override
	public void delete() throws IOException {
		getLocator().delete();
	}

	@Override
	public boolean equals(Object obj) {
		// Two wrappers are equal when their wrapped locators are equal. Any other object,
		// including the wrapped locator itself, falls back to identity.
		if (obj instanceof DelegatingLocator) {
			return getLocator().equals(((DelegatingLocator<?>) obj).getLocator());
		}
		return super.equals(obj);
	}

	@Override
	public boolean exists() {
		return getLocator().exists();
	}

	/**
	 * This locator or the wrapped one, if it is an instance of
	 * {@code clazz}; null otherwise.
	 * 
	 * @param clazz
	 * @return The adapter or null
	 */
	public <A> A getAdapter(Class<A> clazz) {
		// Search order: this wrapper first, then down the chain of wrappers, ending at the first
		// locator that is not a wrapper.
		if (clazz.isInstance(this)) {
			return clazz.cast(this);
		}
		ILocator<T> tempLocator = getLocator();
		if (tempLocator instanceof DelegatingLocator) {
			return ((DelegatingLocator<?>) tempLocator).getAdapter(clazz);
		}
		if (clazz.isInstance(tempLocator)) {
			return clazz.cast(tempLocator);
		}
		return null;
	}

	@Override
	public ILocator<T> getChild(String name) {
		return getLocator().getChild(name);
	}

	@Override
	public String getFullName() {
		return getLocator().getFullName();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return getLocator().getInputStream();
	}

	@Override
	public long getLength() throws IOException {
		return getLocator().getLength();
	}

	@Override
	public String getLocalName() {
		return getLocator().getLocalName();
	}

	/**
	 * The wrapped locator.
	 * 
	 * @return The wrapped locator
	 */
	public ILocator<T> getLocator() {
		return locator;
	}

	@Override
	public String getName() {
		return getLocator().getName();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return getLocator().getOutputStream();
	}

	@Override
	public ILocator<T> getParent() {
		return getLocator().getParent();
	}

	@Override
	public String getPath() {
		return getLocator().getPath();
	}

	@Override
	public IRandomAccess getRandomAccess() throws IOException {
		return getLocator().getRandomAccess();
	}

	@Override
	public Reader getReader() throws IOException {
		return getLocator().getReader();
	}

	@Override
	public Reader getReader(String encoding) throws IOException {
		return getLocator().getReader(encoding);
	}

	@Override
	public String getType() {
		return getLocator().getType();
	}

	@Override
	public String getTypedName() {
		return getLocator().getTypedName();
	}

	@Override
	public Writer getWriter() throws IOException {
		return getLocator().getWriter();
	}

	@Override
	public Writer getWriter(String encoding) throws IOException {
		return getLocator().getWriter(encoding);
	}

	@Override
	public int hashCode() {
		ILocator<T> tempLocator = getLocator();
		// Hashes like the wrapped locator, which matches equals, and gives 0 when there is none.
		return tempLocator == null ? 0 : tempLocator.hashCode();
	}

	@Override
	public boolean isDirectory() {
		return getLocator().isDirectory();
	}

	@Override
	public boolean isOutOfSynch() {
		return getLocator().isOutOfSynch();
	}

	@Override
	public boolean isReadOnly() {
		return getLocator().isReadOnly();
	}

	@Override
	public boolean isSynchSynchronous() {
		return getLocator().isSynchSynchronous();
	}

	@Override
	public ILocator<T>[] listLocators(ILocatorNameFilter filter)
			throws IOException {
		return getLocator().listLocators(filter);
	}

	@Override
	public void rename(String newName) throws IOException {
		getLocator().rename(newName);
	}

	protected void setLocator(ILocator<T> locator) {
		this.locator = locator;
	}

	@Override
	public void setReadOnly() {
		getLocator().setReadOnly();
	}

	@Override
	public void setSynchSynchronous(boolean synchSynchronous) {
		getLocator().setSynchSynchronous(synchSynchronous);
	}

	@Override
	public void synch() {
		getLocator().synch();
	}

	@Override
	public String toString() {
		// Gives "null" while no locator is set.
		return String.valueOf(getLocator());
	}

	@Override
	public URI toURI() {
		return getLocator().toURI();
	}

	@Override
	public URL toURL() {
		return getLocator().toURL();
	}
}
