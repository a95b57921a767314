package de.obvara.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.DestroyedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.TransientLocator;
import de.obvara.tools.locking.ILock;
import de.obvara.tools.locking.ILockLevel;
import de.obvara.tools.locking.ILockSupport;
import de.obvara.tools.mime.IMimeTypeSupport;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reporter.Reporter;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a helper class to implement {@link IDocument}.
 * 
 * 
 * @param <M>
 *            The type of the model this document represents.
 */
public abstract class CommonDocument<M> implements IDocument<M>,
		IMimeTypeSupport {

	public static final Object ATTR_ALL = new Object();

	/**
	 * Marker key for attribute change events raised when the changed flag flips; old and new
	 * values are passed as null.
	 */
	public static final Object ATTR_CHANGED = new Object();

	/**
	 * Marker key for attribute change events raised when the locator is replaced; the document
	 * type listens for it to re-key its registry.
	 */
	public static final Object ATTR_LOCATOR = new Object();

	/**
	 * Either the model itself, when it supports attributes, or a private map; attribute calls
	 * never touch both.
	 */
	private final IAttributeSupport attributeSupport;

	/**
	 * A flag to enable reference tracking on document level.
	 */
	static public boolean DEBUG_REFERENCE_COUNT = false;

	private boolean changed = false;

	private boolean released = false;

	/**
	 * A flag indicating if the {@link #openImpl()} has been called already.
	 */
	private boolean open = false;

	private EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * The model implementation of this document.
	 */
	protected M impl;

	private ILocator locator;

	/**
	 * Number of outstanding acquire calls; the document opens when it goes from 0 to 1 and is
	 * released when it drops back to 0.
	 */
	private int referenceCount = 0;

	private IDocumentType type;

	private ILock lock;

	/**
	 * Filled only while DEBUG_REFERENCE_COUNT is set: the first handle is the document itself,
	 * later handles are exceptions capturing the acquiring stack.
	 */
	private List referenceHandles = new ArrayList();

	/**
	 * @param type
	 *            The document type for this document.
	 * 
	 * @param locator
	 *            The locator for this document.
	 */
	protected CommonDocument(IDocumentType type, ILocator locator, M impl) {
		super();
		this.type = type;
		this.locator = locator;
		this.impl = impl;
		if (this.impl instanceof IAttributeSupport) {
			attributeSupport = (IAttributeSupport) this.impl;
		} else {
			attributeSupport = new AttributeMap();
		}
		// Picks up a transient locator that is not always unchanged, so such documents start out
		// as changed.
		changed = isChanged();
	}

	@Override
	public Object acquire() {
		synchronized (this) {
			if (released) {
				if (locator != null) {
					throw new IllegalStateException("document '"
							+ locator.getFullName() + "' already closed");
				} else {
					throw new IllegalStateException(
							"document '(no locator)' already closed");
				}
			}
			// The first acquisition opens the document, which takes the file lock and calls
			// openImpl.
			if (referenceCount == 0) {
				open();
			}
			referenceCount++;
		}
		// Runs outside the lock, so the count read here may already include other threads'
		// acquisitions.
		if (DEBUG_REFERENCE_COUNT) {
			if (referenceCount == 1) {
				referenceHandles.add(this);
				return this;
			} else {
				Exception e = new Exception();
				referenceHandles.add(e);
				return e;
			}
		} else {
			// Without debugging the handle is null; release accepts any handle in that case.
			return null;
		}
	}

	/**
	 * Acquire a shared lock for the underlying locator of this document, if the
	 * locator supports locking.
	 * 
	 */
	protected void acquireFileLock() {
		// just try to acquire a lock, failures are ignored
		ILockSupport adapter = AdapterTools.getAdapter(
				getLocator(), ILockSupport.class, null);
		if (adapter != null) {
			// Failures to get or take the lock are swallowed, leaving lock unchanged if getLock
			// itself threw.
			try {
				lock = adapter.getLock();
				lock.acquire(this, ILockLevel.SHARED);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Mark the document as released, release the file lock and close the
	 * implementation.
	 */
	protected final void basicRelease() {
		// Set before the lock and implementation are closed so that any later acquire or release
		// fails fast.
		released = true;
		releaseFileLock();
		closeImpl();
	}

	@Override
	public void close() {
		// Equivalent to dropping one reference; the document is only really closed when this is
		// the last one.
		release(null);
	}

	/**
	 * The document implementation class can override this method to define
	 * additional actions on the destruction of the document.
	 */
	protected void closeImpl() {
	}

	@Override
	public final Object getAttribute(Object key) {
		return attributeSupport.getAttribute(key);
	}

	@Override
	public String getContentType() {
		return getType().getDefaultMimeType();
	}

	public IDocument getDocument() {
		return this;
	}

	@Override
	public M getImpl() {
		return impl;
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

	@Override
	public String getLongName() {
		return locator.getFullName();
	}

	@Override
	public int getReferenceCount() {
		return referenceCount;
	}

	public List getReferenceHandles() {
		return referenceHandles;
	}

	/**
	 * Returns the local name of this document's locator.
	 * 
	 * @return The local name of this document.
	 */
	@Override
	public String getShortName() {
		return locator.getLocalName();
	}

	@Override
	public IDocumentType getType() {
		return type;
	}

	@Override
	public Object invoke(String methodName, IArgs args) throws MethodException {
		// Holding a reference for the duration of the call keeps the document open, and the
		// finally releases it even if the call throws.
		Object handle = acquire();
		// The caller's args are copied so the added "document" entry does not leak back to them.
		IArgs copy = args.copy();
		copy.put("document", this);
		try {
			return ObjectModelTools.invokeIntercept(this, dispatcher,
					methodName, copy);
		} finally {
			release(handle);
		}
	}

	/**
	 * @return true, if the document's content has been changed.
	 */
	@Override
	public boolean isChanged() {
		// A transient locator counts as changed, since its content exists nowhere else, unless it
		// declares itself always unchanged.
		return changed
				|| ((locator instanceof TransientLocator) && !((TransientLocator) locator)
						.isAlwaysUnchanged());
	}

	/**
	 * open the document. This will be performed implicitly on first acquisition
	 * by one of the clients.
	 */
	protected final void open() {
		open = true;
		// Clears released so that open can be invoked again after an earlier release.
		released = false;
		acquireFileLock();
		openImpl();
	}

	/**
	 * The document implementation class can override this method to define
	 * additional actions on installing the document.
	 */
	protected void openImpl() {
	}

	/**
	 * Print the document. The actual behavior, if this is supported at all, is
	 * defined by the receiving document.
	 * 
	 */
	public void print() {
		Args args = Args.create();
		try {
			invoke("print", args);
		} catch (MethodException e) {
			// The cause is unwrapped so callers see the underlying error instead of the reflective
			// wrapper.
			Throwable ge = e.getCause() == null ? e : e.getCause();
			throw new TunnelingException(ge);
		}
	}

	public void release() {
		release(null);
	}

	@Override
	public void release(Object handle) {
		synchronized (this) {
			// Releasing after the count has already reached zero throws instead of making the
			// count negative.
			if (released) {
				if (locator != null) {
					throw new IllegalStateException("document '"
							+ locator.getFullName() + "' already closed");
				} else {
					throw new IllegalStateException(
							"document '(no locator)' already closed");
				}
			}
			referenceCount--;
			if (DEBUG_REFERENCE_COUNT) {
				referenceHandles.remove(handle);
			}
			if (referenceCount > 0) {
				return;
			}
			// Runs while holding the monitor so no acquire can slip in between the count reaching
			// zero and the release.
			basicRelease();
		}
		// Fired outside the monitor, so listeners such as the document type's registry run without
		// holding this document's lock.
		triggerEvent(new DestroyedEvent(this));
	}

	/**
	 * Release a previously acquired file lock on the underlying locator of this
	 * document.
	 * 
	 */
	protected void releaseFileLock() {
		if (lock != null) {
			lock.release(this);
		}
		lock = null;
	}

	@Override
	public final Object removeAttribute(Object key) {
		Object oldValue = attributeSupport.removeAttribute(key);
		// An event fires only when a value was actually present; removing a missing key stays
		// silent.
		if (oldValue != null) {
			triggerEvent(new AttributeChangedEvent(this, key, oldValue, null));
		}
		return oldValue;
	}

	@Override
	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Save the document. The actual behavior, if this is supported at all, is
	 * defined by the receiving document.
	 * 
	 */
	public void save() {
		Args args = Args.create();
		try {
			invoke("save", args);
		} catch (MethodException e) {
			Throwable ge = e.getCause() == null ? e : e.getCause();
			throw new TunnelingException(ge);
		}
	}

	/**
	 * Save the document. The actual behavior, if this is supported at all, is
	 * defined by the receiving document.
	 * 
	 */
	public void save(Object locator) {
		Args args = Args.create();
		args.put("locator", locator);
		try {
			invoke("save", args);
		} catch (MethodException e) {
			Throwable ge = e.getCause() == null ? e : e.getCause();
			throw new TunnelingException(ge);
		}
	}

	@Override
	public final Object setAttribute(Object key, Object value) {
		Object oldValue = attributeSupport.setAttribute(key, value);
		boolean changed = false;
		// Null-safe comparison: an event fires for null to value, value to null, or two values
		// that are not equal.
		if (oldValue == null) {
			changed = (value != null);
		} else {
			if (value == null) {
				changed = true;
			} else {
				changed = !oldValue.equals(value);
			}
		}
		if (changed) {
			triggerEvent(new AttributeChangedEvent(this, key, oldValue, value));
		}
		return oldValue;
	}

	protected void setChanged(boolean changed) {
		// Repeated calls with the same value raise no event.
		if (changed == this.changed) {
			return;
		}
		this.changed = changed;
		// The event carries null old and new values; listeners have to call isChanged themselves.
		triggerChangedChanged(null, null);
	}

	protected void setLocator(ILocator locator) {
		// Setting an equal locator is a no-op, but setting null always proceeds, even when the
		// current locator is already null.
		if (locator != null && locator.equals(this.locator)) {
			return;
		}
		// The file lock follows the locator only while the document is open; otherwise no lock is
		// held to move.
		if (open) {
			releaseFileLock();
		}
		ILocator oldLocator = this.locator;
		this.locator = locator;
		if (open) {
			acquireFileLock();
		}
		triggerChangedLocator(oldLocator, locator);
	}

	protected void triggerChangedAll() {
		triggerEvent(new AttributeChangedEvent(this, ATTR_ALL, null, null));
	}

	protected void triggerChangedChanged(Object oldValue, Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, ATTR_CHANGED, oldValue,
				newValue));
	}

	protected void triggerChangedLocator(Object oldValue, Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, ATTR_LOCATOR, oldValue,
				newValue));
	}

	protected void triggerEvent(Event event) {
		try {
			dispatcher.triggerEvent(event);
		} catch (RuntimeException e) {
			Reporter.get().reportError(
					"Error", // title
					"Unexpected error", // message
					e, // e
					0 // flags
			);
		}
	}

	/**
	 * View the document. The actual behavior, if this is supported at all, is
	 * defined by the receiving document.
	 * 
	 */
	public void view() {
		Args args = Args.create();
		try {
			invoke("view", args);
		} catch (MethodException e) {
			Throwable ge = e.getCause() == null ? e : e.getCause();
			throw new TunnelingException(ge);
		}
	}

}
