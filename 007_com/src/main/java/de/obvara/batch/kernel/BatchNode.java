package de.obvara.batch.kernel;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the nodes of a batch run tree: the run, the node it was derived from (companion source),
 * attributes, change notification and children created on first access.
 */
public abstract class BatchNode implements IBatchNode, IAttributeSupport, INotificationSupport {

	private final AttributeMap attributes = new AttributeMap();

	/**
	 * Null until first requested; createChildren runs then, and again only after resetChildren.
	 */
	private List<IBatchTarget> children;

	private final IBatchNode companionSource;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private final BatchRun run;

	protected BatchNode(BatchRun run, IBatchNode companionSource) {
		this.run = run;
		this.companionSource = companionSource;
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * The children of this node, asked for once.
	 */
	protected abstract List<IBatchTarget> createChildren();

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public synchronized List<IBatchTarget> getChildren() {
		if (children == null) {
			// Copied into a mutable list, so addChild works whatever kind of list createChildren
			// returns.
			children = new ArrayList<>(createChildren());
		}
		// A read-only view of the live list, not a snapshot: later addChild calls show through it.
		return Collections.unmodifiableList(children);
	}

	/**
	 * The node this one was derived from, or null.
	 */
	public IBatchNode getCompanionSource() {
		return companionSource;
	}

	@Override
	public BatchRun getRun() {
		return run;
	}

	@Override
	public boolean isEmpty() {
		// Asking for emptiness creates the children, for a folder by listing its directory.
		return getChildren().isEmpty();
	}

	@Override
	public boolean isTarget() {
		// Decided by type alone.
		return this instanceof IBatchTarget;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Drop the children, so they are created again on next access.
	 */
	protected synchronized void resetChildren() {
		children = null;
		triggerChanged("children", null, null); //$NON-NLS-1$
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	/**
	 * Add <code>child</code> to the children.
	 */
	protected void addChild(IBatchTarget child) {
		// Makes sure the list exists before a child is added to it.
		getChildren();
		synchronized (this) {
			children.add(child);
		}
		triggerChanged("children", null, child); //$NON-NLS-1$
	}

	public synchronized void setChildren(List<IBatchTarget> children) {
		// Copied, so later changes to the caller's list do not affect this node.
		this.children = new ArrayList<>(children);
		triggerChanged("children", null, null); //$NON-NLS-1$
	}

	protected void triggerChanged(String attribute, Object oldValue, Object newValue) {
		// Unlike BatchElement, a node only notifies its own listeners and marks no batch changed.
		dispatcher.triggerChanged(attribute, oldValue, newValue);
	}
}
