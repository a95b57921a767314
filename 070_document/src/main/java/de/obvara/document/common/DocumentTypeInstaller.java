/*
 * Installs document types declared by extensions into the shared DocumentOutlet registry. A
 * "documenttype" element registers a new ProxyDocumentType configured from that element. An
 * "associate" element attaches extensions, mime types and defaults to an already registered type
 * by id. For this reason the types must be installed before the associations that name them.
 * Uninstalling clears the whole registry.
 */
package de.obvara.document.common;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * A handler to register {@link IDocumentType} descriptions and their file
 * extension and mime type associations in the runtime.
 * 
 */

public class DocumentTypeInstaller extends ExtensionPointHandlerAdapter {
	/**
	 * The element defining a document type association to file extensions
	 * and mime types.
	 * 
	 */
	public static final String XE_ASSOCIATE = "associate";

	/**
	 * The element defining a document type.
	 * 
	 */
	public static final String XE_DOCUMENTTYPE = "documenttype";

	private static final ILogger Log = PACKAGE.Log;

	@Override
	protected Object basicInstallInsert(IExtension source, IElement elem) {
		if (XE_DOCUMENTTYPE.equals(elem.getName())) {
			// The provider is set as context before configure, so configuration can see it.
			ProxyDocumentType type = new ProxyDocumentType();
			type.setContext(source.getProvider());
			type.configure(elem);
			DocumentOutlet.get().registerDocumentType(type);
		} else if (XE_ASSOCIATE.equals(elem.getName())) {
			String id = elem.attributeValue("id", null);
			IDocumentType type = DocumentOutlet.get().lookupDocumentType(id);
			// An association naming an unregistered id is logged as severe and skipped entirely;
			// none of its attributes are applied.
			if (type == null) {
				String msg = "unknown document type '" + id + "'";
				log(Log, Level.SEVERE, source, elem, msg, null);
				return null;
			}
			String extension = elem.attributeValue("extensions", null);
			if (!StringTools.isEmpty(extension)) {
				// Lists are separated by semicolons, e.g. "jpg;jpeg" registers both extensions for
				// the type; items are passed on without trimming.
				String[] extensions = extension.split(";");
				for (int i = 0; i < extensions.length; i += 1) {
					DocumentOutlet.get()
							.registerExtension(extensions[i], type);
				}
			}
			extension = elem.attributeValue("mimetypes", null);
			if (!StringTools.isEmpty(extension)) {
				String[] mimetypes = extension.split(";");
				for (int i = 0; i < mimetypes.length; i += 1) {
					DocumentOutlet.get().registerMimeType(mimetypes[i], type);
				}
			}
			extension = elem.attributeValue("defaultextension", null);
			if (!StringTools.isEmpty(extension)) {
				type.setDefaultExtension(extension);
			}

			extension = elem.attributeValue("defaultmimetype", null);
			if (!StringTools.isEmpty(extension)) {
				type.setDefaultMimeType(extension);
			}
		} else {
			// Elements other than the two above go to the base handler, whose result is returned.
			return super.basicInstallInsert(source, elem);
		}
		return null;
	}

	@Override
	protected void basicUninstall() {
		super.basicUninstall();
		// Removes every registered type, not only those added by this handler's extensions.
		DocumentOutlet.get().clear();
	}

}
