package de.obvara.document.model;

import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.IInvocationSupport;

import java.io.IOException;

/**
 * A kind of document: creates its documents (new, from a locator or from a model object) and keeps
 * the live ones by locator.
 * <p>
 * Every document returned by a create method is acquired for the caller, who must release it.
 *
 * @param <D>
 *            The type of the documents.
 * @param <M>
 *            The type of the document model.
 */
public interface IDocumentType<D extends IDocument<M>, M> extends INotificationSupport,
		IInvocationSupport {

	/**
	 * Add a file extension, given as "ext" or "ext|label".
	 */
	public void addExtension(String spec);

	/**
	 * Create a document from a model object (or an object supporting a locator).
	 */
	public D createFromImpl(ILocator locator, Object impl) throws IOException;

	/**
	 * Load the document from the locator, or return the live document for it.
	 */
	public D createFromLocator(ILocator locator, IArgs args) throws IOException;

	/**
	 * Load the document from any locator source (file, name, locator).
	 */
	public D createFromLocator(Object source, IArgs args) throws IOException;

	/**
	 * As with the other create methods, the new document is acquired for the caller, who must
	 * release it.
	 */
	public D createNew(IArgs args) throws IOException;

	public String getDefaultExtension();

	public String getDefaultMimeType();

	/**
	 * @return The live documents of this type.
	 */
	public D[] getDocuments();

	public String getId();

	public boolean isIntegrate();

	/**
	 * @return The live document for the locator, or null.
	 */
	public D lookupDocument(ILocator locator);

	public void setDefaultExtension(String defaultExtension);

	public void setDefaultMimeType(String defaultMimeType);

}
