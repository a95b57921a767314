package de.obvara.pdf.cos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import de.obvara.pdf.crypt.PermissionFlags;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.st.EnumWriteMode;
import de.obvara.pdf.st.STDocument;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ILocator;

/**
 * A PDF document at COS level: the object graph reached from the trailer.
 * It owns its indirect objects (kept by the {@link STDocument}, the file
 * structure) and tracks which changed since the last save.
 */
public class COSDocument implements IAttributeSupport {

	/** Slot for a change of all contents (e.g. after a reload). */
	public static final Object SLOT_ALL = new Object() {
		@Override
		public String toString() {
			return "all"; //$NON-NLS-1$
		}
	};

	/** Slot for a change of the dirty state. */
	public static final Object SLOT_DIRTY = new Object() {
		@Override
		public String toString() {
			return "dirty"; //$NON-NLS-1$
		}
	};

	/** Slot for a change of the locator. */
	public static final Object SLOT_LOCATOR = new Object() {
		@Override
		public String toString() {
			return "locator"; //$NON-NLS-1$
		}
	};

	/**
	 * The document read from locator.
	 */
	public static COSDocument createFromLocator(ILocator locator)
			throws IOException, COSLoadException {
		return createFromLocator(locator, null);
	}

	/**
	 * The document read from locator with options (e.g.
	 * "systemSecurityHandler", "password").
	 */
	public static COSDocument createFromLocator(ILocator locator, Map options)
			throws IOException, COSLoadException {
		// The STDocument makes and owns its COSDocument; this method only answers that instance.
		STDocument stDoc = STDocument.createFromLocator(locator, options);
		return stDoc.getDoc();
	}

	/**
	 * A new empty document with catalog and page tree.
	 */
	public static COSDocument createNew() {
		STDocument stDoc = STDocument.createNew();
		return stDoc.getDoc();
	}

	/**
	 * The document over an existing file structure.
	 */
	public static COSDocument createFromST(STDocument stDoc) {
		return stDoc.getDoc();
	}

	private final STDocument stDoc;

	private final AttributeMap attributes = new AttributeMap();

	private final List<ICOSDocumentListener> documentListeners = new ArrayList<ICOSDocumentListener>();

	private final List<ICOSMonitor> monitors = new ArrayList<ICOSMonitor>();

	private String name;

	/**
	 * Called by {@link STDocument} only.
	 */
	public COSDocument(STDocument stDoc) {
		this.stDoc = stDoc;
	}

	public void addDocumentListener(ICOSDocumentListener listener) {
		// The listener and monitor lists are synchronized; dispatch copies a list under the lock
		// and then calls the entries outside it.
		synchronized (documentListeners) {
			documentListeners.add(listener);
		}
	}

	public void addMonitor(ICOSMonitor monitor) {
		synchronized (monitors) {
			monitors.add(monitor);
		}
	}

	/**
	 * Add object to this document as an indirect object.
	 */
	public COSIndirectObject addObjectIndirect(COSObject object) {
		// beIndirect must come first, because only then does getIndirectObject answer a value.
		// attach does nothing for an object already in another document, and that object's
		// indirect object is answered unchanged.
		object.beIndirect();
		COSIndirectObject io = object.getIndirectObject();
		io.attach(this);
		return io;
	}

	public void close() throws IOException {
		stDoc.close();
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * The catalog (/Root) or null.
	 */
	public COSCatalog getCatalog() {
		// getTrailer() is used without a null check here.
		return getTrailer().getCatalog();
	}

	/**
	 * The info dictionary or null.
	 */
	public COSInfoDict getInfoDict() {
		return getTrailer().getInfoDict();
	}

	public ILocator getLocator() {
		return stDoc.getLocator();
	}

	/**
	 * The name of the document (of its locator).
	 */
	public String getName() {
		// A name that has been set wins over the locator's name; with neither, the name is
		// "unknown".
		if (name != null) {
			return name;
		}
		ILocator locator = getLocator();
		return locator == null ? "unknown" : locator.getLocalName(); //$NON-NLS-1$
	}

	/**
	 * Set the name of this document (used while it has no locator).
	 */
	public void setName(String newName) {
		name = newName;
	}

	/**
	 * The permissions the current user has (all when not encrypted).
	 */
	public PermissionFlags getAccessPermissions() {
		return stDoc.getAccessPermissions();
	}

	/**
	 * Replace the whole contents of this document by the file at locator
	 * (listeners get {@link #SLOT_ALL}).
	 */
	public void restore(ILocator locator) throws IOException {
		try {
			stDoc.restore(locator);
		} catch (COSLoadException e) {
			// Load errors are wrapped with their message and cause, and listeners are notified
			// only when the restore succeeded.
			throw new IOException(e.getMessage(), e);
		}
		triggerChanged(SLOT_ALL, null, this);
	}

	/**
	 * An independent copy of this document (without locator).
	 */
	public COSDocument copyDeep() throws IOException {
		try {
			return stDoc.copyDeep().getDoc();
		} catch (COSLoadException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The indirect object with this number and generation.
	 */
	public COSIndirectObject getObjectReference(int number, int generation) {
		return stDoc.getObjectReference(number, generation);
	}

	public COSTrailer getTrailer() {
		return stDoc.getTrailer();
	}

	/**
	 * The PDF version ("1.7").
	 */
	public String getVersion() {
		return stDoc.getVersion();
	}

	public EnumWriteMode getWriteModeHint() {
		return stDoc.getWriteModeHint();
	}

	public boolean isClosed() {
		return stDoc.isClosed();
	}

	public boolean isDirty() {
		return stDoc.isDirty();
	}

	/**
	 * True when the document is encrypted.
	 */
	public boolean isEncrypted() {
		return stDoc.isEncrypted();
	}

	/**
	 * True when this document has no file yet.
	 */
	public boolean isNew() {
		// The document counts as new both with no locator and with a locator whose file does not
		// exist.
		return stDoc.getLocator() == null || !stDoc.getLocator().exists();
	}

	public boolean isReadOnly() {
		return stDoc.isReadOnly();
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	public void removeDocumentListener(ICOSDocumentListener listener) {
		synchronized (documentListeners) {
			documentListeners.remove(listener);
		}
	}

	public void removeMonitor(ICOSMonitor monitor) {
		synchronized (monitors) {
			monitors.remove(monitor);
		}
	}

	/**
	 * Save to the current locator.
	 */
	public void save() throws IOException {
		save(getLocator(), null);
	}

	/**
	 * Save to locator.
	 */
	public void save(ILocator locator) throws IOException {
		save(locator, null);
	}

	/**
	 * Save to locator with options (e.g. "writeModeHint" an
	 * {@link EnumWriteMode}).
	 */
	public void save(ILocator locator, Map options) throws IOException {
		stDoc.save(locator, options);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setDirty(boolean dirty) {
		stDoc.setDirty(dirty);
	}

	public void setInfoDict(COSInfoDict info) {
		getTrailer().setInfoDict(info);
	}

	public void setVersion(String version) {
		stDoc.setVersion(version);
	}

	public void setWriteModeHint(EnumWriteMode mode) {
		stDoc.setWriteModeHint(mode);
	}

	/**
	 * The file structure of this document.
	 */
	public STDocument stGetDoc() {
		return stDoc;
	}

	/**
	 * Tell the document listeners that slot changed.
	 */
	public void triggerChanged(Object slot, Object oldValue, Object newValue) {
		List<ICOSDocumentListener> copy;
		synchronized (documentListeners) {
			// With no listeners, this returns before allocating a copy.
			if (documentListeners.isEmpty()) {
				return;
			}
			// This snapshot lets a listener add or remove listeners during dispatch; a listener
			// added during this call is not notified until the next one.
			copy = new ArrayList<ICOSDocumentListener>(documentListeners);
		}
		for (ICOSDocumentListener listener : copy) {
			listener.changed(this, slot, oldValue, newValue);
		}
	}

	/**
	 * Tell the monitors that object is about to change.
	 */
	protected void willChange(COSObject object) {
		List<ICOSMonitor> copy;
		synchronized (monitors) {
			if (monitors.isEmpty()) {
				return;
			}
			copy = new ArrayList<ICOSMonitor>(monitors);
		}
		for (ICOSMonitor monitor : copy) {
			monitor.willChange(object);
		}
	}

	List<ICOSMonitor> getMonitors() {
		// This is a live read-only view, not a snapshot, so it reflects later addMonitor and
		// removeMonitor calls.
		return Collections.unmodifiableList(monitors);
	}

	@Override
	public String toString() {
		return "COSDocument " + getName(); //$NON-NLS-1$
	}
}
