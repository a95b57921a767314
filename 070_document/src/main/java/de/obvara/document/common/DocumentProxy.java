/*
 * Lazily realizes a document and forwards every document call to it, letting subclasses decide
 * through realize() how the real document is built. A caller must acquire the proxy before use:
 * the first acquire realizes the document, and each later acquire delegates to it. release(Object)
 * delegates too, and drops the document once its reference count reaches zero, so the next acquire
 * realizes a fresh one. Forwarding methods reach the document through ensureDocument(), which
 * fails while nothing is realized.
 */
package de.obvara.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.mime.IMimeTypeSupport;
import de.obvara.tools.reflect.MethodException;

/**
 * A default implementation for a document proxy.
 * <p>
 * The wrapped document is realized lazily on the first acquire and dropped
 * when its reference count falls to zero.
 */
public abstract class DocumentProxy implements IDocument, IAdapterSupport {

	/**
	 * Null until realized and again after the last release; every read and write of it happens
	 * under lock.
	 */
	private IDocument document;

	private final Object lock = new Object();

	protected DocumentProxy() {
	}

	@Override
	public Object acquire() {
		synchronized (lock) {
			// The first acquire only realizes and returns the proxy itself; it does not call
			// acquire on the freshly realized document. Later acquires return whatever the
			// document's own acquire returns.
			if (document == null) {
				getRealized();
				return this;
			}
			return document.acquire();
		}
	}

	@Override
	public void addNotificationListener(EventType notification,
			INotificationListener listener) {
		ensureDocument().addNotificationListener(notification, listener);
	}

	@Override
	public void close() {
		release(null);
	}

	/**
	 * Holds the lock only while reading the field, so the forwarded call runs unlocked and may see
	 * a document that another thread releases meanwhile.
	 */
	protected IDocument ensureDocument() {
		synchronized (lock) {
			if (document == null) {
				throw new IllegalStateException(
						"must acquire document before use");
			}
			return document;
		}
	}

	public <T> T getAdapter(Class<T> adapterClass) {
		// Answers the proxy only when both the wrapped document and the proxy satisfy the
		// requested type; it throws IllegalStateException before acquire.
		if (adapterClass.isInstance(ensureDocument())
				&& adapterClass.isInstance(this)) {
			return (T) this;
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final Object getAttribute(Object key) {
		return ensureDocument().getAttribute(key);
	}

	public String getContentType() {
		IMimeTypeSupport ms = AdapterTools.getAdapter(
				ensureDocument(), IMimeTypeSupport.class, null);
		if (ms != null) {
			return ms.getContentType();
		}
		// Used when the realized document offers no IMimeTypeSupport adapter.
		return "application/octet-stream";
	}

	@Override
	public Object getImpl() {
		return ensureDocument().getImpl();
	}

	@Override
	public ILocator getLocator() {
		return ensureDocument().getLocator();
	}

	@Override
	public String getLongName() {
		return ensureDocument().getLongName();
	}

	/**
	 * Unlike acquire, this realizes without touching the reference count.
	 */
	public IDocument getRealized() {
		synchronized (lock) {
			if (document == null) {
				document = realize();
			}
			return document;
		}
	}

	@Override
	public int getReferenceCount() {
		synchronized (lock) {
			// Reports zero without realizing, so it can be queried before acquire.
			if (document == null) {
				return 0;
			}
			return document.getReferenceCount();
		}
	}

	@Override
	public String getShortName() {
		return ensureDocument().getShortName();
	}

	@Override
	public IDocumentType getType() {
		return ensureDocument().getType();
	}

	@Override
	public Object invoke(String name, IArgs args) throws MethodException {
		return ensureDocument().invoke(name, args);
	}

	@Override
	public boolean isChanged() {
		return ensureDocument().isChanged();
	}

	protected abstract IDocument realize();

	public void release() {
		release(null);
	}

	@Override
	public void release(Object context) {
		synchronized (lock) {
			if (document == null) {
				throw new IllegalStateException(
						"must acquire document before use");
			}
			document.release(context);
			// Forgetting the document here is what makes the next acquire call realize() again
			// instead of reusing a released instance.
			if (document.getReferenceCount() == 0) {
				document = null;
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public final Object removeAttribute(Object key) {
		return ensureDocument().removeAttribute(key);
	}

	@Override
	public void removeNotificationListener(EventType notification,
			INotificationListener listener) {
		ensureDocument().removeNotificationListener(notification, listener);
	}

	@SuppressWarnings("deprecation")
	@Override
	public final Object setAttribute(Object key, Object value) {
		return ensureDocument().setAttribute(key, value);
	}

}
