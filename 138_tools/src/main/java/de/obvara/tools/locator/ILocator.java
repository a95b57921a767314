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
 * The location of a resource (a file, a directory, a class path resource, an
 * URL, bytes in memory) with access to its content.
 * <p>
 * Names: for "/a/b/report.pdf" the name (typed name) is "report.pdf", the
 * local name is "report", the type is "pdf", the path and full name are
 * "/a/b/report.pdf".
 * 
 * @param <T>
 *            The kind of resource behind the locator
 */
public interface ILocator<T> {

	/**
	 * Delete the resource.
	 * 
	 * @throws IOException
	 */
	public void delete() throws IOException;

	/**
	 * true if the resource exists.
	 * 
	 * @return true if the resource exists.
	 */
	public boolean exists();

	/**
	 * The locator for the child {@code name}, whether it exists or not. null if
	 * this locator can have no children.
	 * 
	 * @param name
	 * @return The child locator or null
	 */
	public ILocator<T> getChild(String name);

	/**
	 * The full, unique name of the resource.
	 * 
	 * @return The full name
	 */
	public String getFullName();

	/**
	 * An {@link InputStream} on the content.
	 * 
	 * @return An {@link InputStream}
	 * @throws IOException
	 */
	public InputStream getInputStream() throws IOException;

	/**
	 * The length of the content in bytes, -1 if not known.
	 * 
	 * @return The length of the content
	 * @throws IOException
	 */
	public long getLength() throws IOException;

	/**
	 * The name of the resource without its type (extension).
	 * 
	 * @return The local name
	 */
	public String getLocalName();

	/**
	 * The name of the resource within its parent, including the type.
	 * 
	 * @return The name
	 */
	public String getName();

	/**
	 * An {@link OutputStream} replacing the content.
	 * 
	 * @return An {@link OutputStream}
	 * @throws IOException
	 */
	public OutputStream getOutputStream() throws IOException;

	/**
	 * The locator of the enclosing directory or null.
	 * 
	 * @return The parent or null
	 */
	public ILocator<T> getParent();

	/**
	 * The path of the resource.
	 * 
	 * @return The path
	 */
	public String getPath();

	/**
	 * Random access to the content, null if not supported.
	 * 
	 * @return An {@link IRandomAccess} or null
	 * @throws IOException
	 */
	public IRandomAccess getRandomAccess() throws IOException;

	/**
	 * A {@link Reader} on the content in the platform encoding.
	 * 
	 * @return A {@link Reader}
	 * @throws IOException
	 */
	public Reader getReader() throws IOException;

	/**
	 * A {@link Reader} on the content in {@code encoding}.
	 * 
	 * @param encoding
	 * @return A {@link Reader}
	 * @throws IOException
	 */
	public Reader getReader(String encoding) throws IOException;

	/**
	 * The type (extension) of the resource.
	 * 
	 * @return The type
	 */
	public String getType();

	/**
	 * The local name followed by "." and the type.
	 * 
	 * @return The typed name
	 */
	public String getTypedName();

	/**
	 * A {@link Writer} replacing the content in the platform encoding.
	 * 
	 * @return A {@link Writer}
	 * @throws IOException
	 */
	public Writer getWriter() throws IOException;

	/**
	 * A {@link Writer} replacing the content in {@code encoding}.
	 * 
	 * @param encoding
	 * @return A {@link Writer}
	 * @throws IOException
	 */
	public Writer getWriter(String encoding) throws IOException;

	/**
	 * true if the resource is a directory.
	 * 
	 * @return true if the resource is a directory.
	 */
	public boolean isDirectory();

	/**
	 * true if the resource changed since it was last synchronized.
	 * 
	 * @return true if the resource is out of synch
	 */
	public boolean isOutOfSynch();

	/**
	 * true if the content may not be written.
	 * 
	 * @return true if the content may not be written.
	 */
	public boolean isReadOnly();

	/**
	 * true if {@link #isOutOfSynch()} checks the resource on each call.
	 * 
	 * @return true if synchronization is checked on each call
	 */
	public boolean isSynchSynchronous();

	/**
	 * The children accepted by {@code filter} (all children if
	 * {@code filter} is null).
	 * 
	 * @param filter
	 * @return The children
	 * @throws IOException
	 */
	public ILocator<T>[] listLocators(ILocatorNameFilter filter)
			throws IOException;

	/**
	 * Rename the resource within its parent.
	 * 
	 * @param newName
	 * @throws IOException
	 */
	public void rename(String newName) throws IOException;

	/**
	 * Make the locator read only.
	 */
	public void setReadOnly();

	/**
	 * Set whether {@link #isOutOfSynch()} checks the resource on each call.
	 * 
	 * @param synchSynchronous
	 */
	public void setSynchSynchronous(boolean synchSynchronous);

	/**
	 * Compare the resource with its last known state.
	 */
	public void synch();

	/**
	 * The resource as an {@link URI}, null if not available.
	 * 
	 * @return The {@link URI} or null
	 */
	public URI toURI();

	/**
	 * The resource as an {@link URL}, null if not available.
	 * 
	 * @return The {@link URL} or null
	 */
	public URL toURL();
}
