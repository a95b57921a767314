package de.obvara.document.model;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IReferenceCounter;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.reflect.IInvocationSupport;

/**
 * A document: a model object of a document type, loaded from (and saved to) a locator and shared
 * by reference counting.
 * <p>
 * Each {@link #acquire()} must be matched by a {@link #release(Object)} with the handle it
 * returned; the document is opened on the first acquire and closed when the last reference is
 * released.
 *
 * @param <M>
 *            The type of the model this document represents.
 */
public interface IDocument<M> extends IAttributeSupport, INotificationSupport, IInvocationSupport,
		ILocatorSupport, IReferenceCounter, AutoCloseable {

	/**
	 * Take a reference to the document.
	 *
	 * @return A handle to be passed to {@link #release(Object)}.
	 */
	public Object acquire();

	/**
	 * Drop one reference, the same as <code>release(null)</code>.
	 */
	@Override
	public void close();

	/**
	 * @return The model implementation of this document.
	 */
	public M getImpl();

	/**
	 * The locator the document is loaded from and saved to; the long and short names follow from
	 * it.
	 */
	public ILocator getLocator();

	/**
	 * @return The full name of the document, as of its locator.
	 */
	public String getLongName();

	/**
	 * The number of acquires not yet released. Zero means the document is closed, as the acquire
	 * and release rule states.
	 */
	public int getReferenceCount();

	/**
	 * @return The local name of the document, as of its locator.
	 */
	public String getShortName();

	public IDocumentType getType();

	/**
	 * @return true, if the document's content has been changed.
	 */
	public boolean isChanged();

	/**
	 * Drop the reference taken by {@link #acquire()}.
	 *
	 * @param handle
	 *            The handle returned by acquire.
	 */
	public void release(Object handle);

}
