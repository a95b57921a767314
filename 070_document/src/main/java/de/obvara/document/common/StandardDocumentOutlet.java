/*
 * Keeps a registry of document types keyed by their id, plus maps from lower-cased extensions and
 * MIME types to types. Registering a type subscribes the outlet's one shared listener to that
 * type's created events and forwards them through the outlet's own dispatcher. Registration and
 * unregistration each fire an attribute change named "documentTypes" carrying the new or the
 * removed type. Access to the id registry is guarded by the outlet's monitor, and the events are
 * fired after that lock is released.
 */
package de.obvara.document.common;

import de.obvara.document.model.IDocumentOutlet;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.CreatedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StandardDocumentOutlet implements IDocumentOutlet {

	/**
	 * Keys are trimmed, lower-cased extensions; registering the same extension again replaces the
	 * earlier type.
	 */
	private Map extensionsToType = new HashMap();

	/**
	 * Display name per extension, set in the same call as extensionsToType; it falls back to the
	 * extension itself.
	 */
	private Map extensionsToName = new HashMap();

	private Map mimeTypesToType = new HashMap();

	private Map documentTypes = new HashMap();

	private EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * One listener instance serves every registered type, so unregistering can remove exactly the
	 * object that registration added.
	 */
	private INotificationListener listenDocumentCreated = new INotificationListener() {

		public void handleEvent(Event event) {
			documentCreated(event);
		}
	};

	/**
	 * Document factory to create empty documents and documents from external
	 * locations. Each document type should be registered with this factory.
	 * 
	 */
	public StandardDocumentOutlet() {
		super();
	}

	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	protected IDocumentType basicLookupDocumentType(String id) {
		synchronized (this) {
			return (IDocumentType) documentTypes.get(id);
		}
	}

	/**
	 * Remove all registered document types from the factory.
	 */
	public void clear() {
		// Iterates over a copy because unregisterDocumentType removes entries from documentTypes,
		// and the fail-fast HashMap iterator would throw if the live map changed.
		for (Iterator iterator = new HashMap(documentTypes).values().iterator(); iterator
				.hasNext();) {
			IDocumentType documentType = (IDocumentType) iterator.next();
			unregisterDocumentType(documentType);
		}
	}

	protected void documentCreated(Event event) {
		triggerEvent(event);
	}

	public IDocumentType[] getDocumentTypes() {
		synchronized (this) {
			return (IDocumentType[]) documentTypes
					.values()
					.toArray(new IDocumentType[documentTypes.size()]);
		}
	}

	public String[] getExtensionNames(IDocumentType documentType) {
		List result = new ArrayList();
		for (Iterator iterator = extensionsToType.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			// Types are matched by equal ids rather than by identity, so any registered object
			// reporting the same id counts.
			if (((IDocumentType) entry.getValue()).getId().equals(
					documentType.getId())) {
				String ext = (String) entry.getKey();
				// Names come back in the same unspecified HashMap order as the matching
				// extensions.
				result.add(extensionsToName.get(ext));
			}
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	public String[] getExtensions(IDocumentType documentType) {
		List result = new ArrayList();
		for (Iterator iterator = extensionsToType.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			if (((IDocumentType) entry.getValue()).getId().equals(
					documentType.getId())) {
				result.add((String) entry.getKey());
			}
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	public String[] getMimeTypes(IDocumentType documentType) {
		List result = new ArrayList();
		for (Iterator iterator = mimeTypesToType.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			if (((IDocumentType) entry.getValue()).getId().equals(
					documentType.getId())) {
				// Keys are stored lower-cased but not trimmed, so trimming happens only here, on
				// the way out.
				result.add(((String) entry.getKey()).trim());
			}
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	public IDocumentType lookupDocumentType(String id) {
		return basicLookupDocumentType(id);
	}

	public IDocumentType lookupDocumentTypeForExtension(String extension) {
		// The argument is lower-cased to match the stored keys; a null extension throws
		// NullPointerException.
		return (IDocumentType) extensionsToType.get(extension.toLowerCase());
	}

	public IDocumentType lookupDocumentTypeForMimeType(String mimeType) {
		return (IDocumentType) mimeTypesToType.get(mimeType.toLowerCase());
	}

	public void registerDocumentType(IDocumentType documentType) {
		String id = documentType.getId();
		synchronized (this) {
			// The duplicate check and the put share one synchronized block, so two threads
			// registering the same id cannot both pass the check.
			if (basicLookupDocumentType(id) != null) {
				throw new IllegalStateException("IDocumentType '" + id
						+ "' already registered");
			}
			documentTypes.put(documentType.getId(), documentType);
			documentType.addNotificationListener(CreatedEvent.ID,
					listenDocumentCreated);
		}
		triggerEvent(new AttributeChangedEvent(this, "documentTypes", null,
				documentType));
	}

	/**
	 * Register an extension given as "ext" or "ext|name".
	 */
	public void registerExtension(String extension, IDocumentType documentType) {
		// The pipe is escaped because split takes a regex. For example, " PDF | Portable Document
		// " gives ext "pdf" and name "Portable Document", while "txt" gives both as "txt"; any
		// parts after the second are ignored.
		String[] parts = extension.split("\\|");
		String ext = parts[0].trim().toLowerCase();
		String name = ext;
		if (parts.length > 1) {
			name = parts[1].trim();
		}
		extensionsToType.put(ext, documentType);
		extensionsToName.put(ext, name);
		DocumentTools.registerExtension(ext, name);
	}

	public void registerMimeType(String mimeType, IDocumentType documentType) {
		// Lower-cased only, not trimmed, which is why getMimeTypes trims its results.
		mimeTypesToType.put(mimeType.toLowerCase(), documentType);
	}

	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	public void unregisterDocumentType(IDocumentType documentType) {
		IDocumentType old;
		String id = documentType.getId();
		synchronized (this) {
			// Removal is by id; an id that is not registered leaves everything unchanged and fires
			// no event.
			old = (IDocumentType) documentTypes.remove(id);
			if (old != null) {
				old.removeNotificationListener(CreatedEvent.ID,
						listenDocumentCreated);
			}
		}
		if (old != null) {
			triggerEvent(new AttributeChangedEvent(this, "documentTypes", old,
					null));
		}
	}
}
