package de.obvara.document.model;

import de.obvara.tools.event.INotificationSupport;

/**
 * The registry of the document types, by id, file extension and mime type.
 */
public interface IDocumentOutlet extends INotificationSupport {

	/**
	 * Remove all registered document types.
	 */
	public void clear();

	/**
	 * All registered types; after clear this is empty.
	 */
	public IDocumentType[] getDocumentTypes();

	/**
	 * @return The display names of the extensions registered for the type.
	 */
	public String[] getExtensionNames(IDocumentType documentType);

	public String[] getExtensions(IDocumentType documentType);

	public String[] getMimeTypes(IDocumentType documentType);

	public IDocumentType lookupDocumentType(String id);

	public IDocumentType lookupDocumentTypeForExtension(String extension);

	public IDocumentType lookupDocumentTypeForMimeType(String mimeType);

	public void registerDocumentType(IDocumentType documentType);

	/**
	 * Register an extension, given as "ext" or "ext|name", for the type.
	 */
	public void registerExtension(String extension, IDocumentType documentType);

	public void registerMimeType(String mimeType, IDocumentType documentType);

	/**
	 * The counterpart of registerDocumentType; clear removes all types at once.
	 */
	public void unregisterDocumentType(IDocumentType documentType);

}
