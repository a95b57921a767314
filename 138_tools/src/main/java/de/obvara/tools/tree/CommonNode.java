package de.obvara.tools.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * A node of a tree that shows a model object, for tree viewers of consoles and browsers.
 * <p>
 * The children are created on first request ({@link #basicCreateChildren()}) and kept until
 * {@link #unlinkChildren()}. Nodes for child objects are best obtained with
 * {@link #getNode(CommonNode, CommonNodeFactory, Object)}, which hands out the same node again
 * for the same object, so a rebuilt tree keeps its nodes.
 * <p>
 * While a listener is registered at the node, the node listens to its object (when that
 * supports notification): events go to {@link #onAttributeChanged(AttributeChangedEvent)} or
 * {@link #onEvent(Event)}, and then the node's listeners get an {@link AttributeChangedEvent}
 * with the node as source.
 * 
 * @param <T>
 *            the type of the object shown
 */
public class CommonNode<T> implements IPresentationSupport, INotificationSupport {

	/**
	 * The node for <code>object</code> below <code>parent</code>: the node that
	 * <code>factory</code> created for it before under this parent, or a new one.
	 */
	public static <N extends CommonNode> N getNode(CommonNode parent,
			CommonNodeFactory<N> factory, Object object) {
		// Roots are not cached: each call without a parent creates a new node.
		if (parent == null) {
			return factory.lookupFactory(object).createNode(null, object);
		}
		// Keyed by the identity of factory and object: equal but distinct objects get nodes of
		// their own.
		NodeKey key = new NodeKey(factory, object);
		// Look-up and insertion under one lock, so two threads get the same node for one key.
		synchronized (parent.knownNodes) {
			@SuppressWarnings("unchecked")
			N node = (N) parent.knownNodes.get(key);
			if (node == null) {
				// The factory for the object's type creates the node, but the key holds the
				// factory passed in.
				node = factory.lookupFactory(object).createNode(parent, object);
				parent.knownNodes.put(key, node);
			}
			return node;
		}
	}

	/**
	 * Key of a node made by a factory for an object (by identity).
	 */
	private static final class NodeKey {
		private final Object factory;

		private final Object object;

		NodeKey(Object factory, Object object) {
			this.factory = factory;
			this.object = object;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof NodeKey)) {
				return false;
			}
			NodeKey other = (NodeKey) obj;
			return factory == other.factory && object == other.object;
		}

		@Override
		public int hashCode() {
			// Identity hashes, to agree with the identity comparison in equals.
			return System.identityHashCode(factory) * 31 + System.identityHashCode(object);
		}
	}

	private CommonNode[] children;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private String iconName;

	/**
	 * The cache of getNode; forgetOtherNodes cuts it down to the current children.
	 */
	private final Map<NodeKey, CommonNode> knownNodes = new HashMap<>();

	private String label;

	private final INotificationListener<Event> listenObject = new INotificationListener<Event>() {
		@Override
		public void handleEvent(Event event) {
			onObjectEvent(event);
		}
	};

	private final T object;

	private final CommonNode parent;

	/**
	 * A node below <code>parent</code> (null for a root) that shows <code>object</code>.
	 */
	public CommonNode(CommonNode parent, T object) {
		super();
		this.parent = parent;
		this.object = object;
	}

	@Override
	public <E extends Event> void addNotificationListener(EventType<? extends E> type,
			INotificationListener<E> listener) {
		boolean first;
		synchronized (dispatcher) {
			// Armed only on the change from no listener to some; arm runs outside the lock.
			first = dispatcher.isEmpty();
			dispatcher.addNotificationListener(type, listener);
			first = first && !dispatcher.isEmpty();
		}
		if (first) {
			arm();
		}
	}

	/**
	 * Starts listening to the object; called when the first listener registers at this node.
	 */
	protected void arm() {
		// A node that shows itself does not listen to itself.
		if (object instanceof INotificationSupport && object != this) {
			((INotificationSupport) object).addNotificationListener(EventType.ALWAYS, listenObject);
		}
	}

	/**
	 * The child nodes; none by default.
	 */
	protected CommonNode[] basicCreateChildren() {
		return new CommonNode[0];
	}

	/**
	 * The description if none is set: that of the object, if it presents itself.
	 */
	protected String basicGetDescription() {
		if (object instanceof IPresentationSupport && object != this) {
			return ((IPresentationSupport) object).getDescription();
		}
		return null;
	}

	/**
	 * The icon name if none is set: that of the object, if it presents itself.
	 */
	protected String basicGetIconName() {
		if (object instanceof IPresentationSupport && object != this) {
			return ((IPresentationSupport) object).getIconName();
		}
		return null;
	}

	/**
	 * The label if none is set: that of the object, if it presents itself, else its string
	 * form.
	 */
	protected String basicGetLabel() {
		if (object instanceof IPresentationSupport && object != this) {
			String result = ((IPresentationSupport) object).getLabel();
			if (result != null) {
				return result;
			}
		}
		// A null object shows as an empty label.
		return object == null ? "" : String.valueOf(object); //$NON-NLS-1$
	}

	/**
	 * The tip: that of the object, if it presents itself.
	 */
	protected String basicGetTip() {
		if (object instanceof IPresentationSupport && object != this) {
			return ((IPresentationSupport) object).getTip();
		}
		return null;
	}

	/**
	 * Stops listening to the object; called when the last listener leaves this node.
	 */
	protected void disarm() {
		if (object instanceof INotificationSupport && object != this) {
			((INotificationSupport) object).removeNotificationListener(EventType.ALWAYS,
					listenObject);
		}
	}

	/**
	 * The child nodes, created on first request.
	 */
	public CommonNode[] getChildren() {
		CommonNode[] result;
		// Read under the lock, but the children are created without it: two first calls may both
		// create them, and the later assignment is kept.
		synchronized (this) {
			result = children;
		}
		if (result == null) {
			result = basicCreateChildren();
			// A subclass answering null has no children.
			if (result == null) {
				result = new CommonNode[0];
			}
			// Must follow basicCreateChildren, whose getNode calls fill the cache; nodes for
			// objects no longer among the children are dropped.
			forgetOtherNodes(result);
			synchronized (this) {
				children = result;
			}
		}
		return result;
	}

	@Override
	public String getDescription() {
		return basicGetDescription();
	}

	@Override
	public String getIconName() {
		if (iconName != null) {
			return iconName;
		}
		return basicGetIconName();
	}

	@Override
	public String getLabel() {
		if (label != null) {
			return label;
		}
		return basicGetLabel();
	}

	/**
	 * The object shown.
	 */
	public T getObject() {
		return object;
	}

	/**
	 * The parent node, or null for a root.
	 */
	public CommonNode getParent() {
		return parent;
	}

	@Override
	public String getTip() {
		return basicGetTip();
	}

	/**
	 * True if the node has child nodes (they are created to find out).
	 */
	public boolean hasChildren() {
		// Creates the children on the first call.
		return getChildren().length > 0;
	}

	/**
	 * Called for an {@link AttributeChangedEvent} of the object; passes it on to
	 * {@link #onEvent(Event)}.
	 */
	protected void onAttributeChanged(AttributeChangedEvent event) {
		onEvent(event);
	}

	/**
	 * Called for an event of the object; does nothing by default.
	 */
	protected void onEvent(Event event) {
		// subclasses react, e.g. by unlinking the children
	}

	/**
	 * Handles an event of the object and tells the listeners of this node.
	 */
	protected void onObjectEvent(Event event) {
		// Events other than attribute changes reach the listeners as a change of "object" from
		// null to the object.
		Object attribute = "object"; //$NON-NLS-1$
		Object oldValue = null;
		Object newValue = object;
		if (event instanceof AttributeChangedEvent) {
			AttributeChangedEvent changed = (AttributeChangedEvent) event;
			attribute = changed.getAttribute();
			oldValue = changed.getOldValue();
			newValue = changed.getNewValue();
			onAttributeChanged(changed);
		} else {
			onEvent(event);
		}
		// The listeners are told after the subclass hooks, so they see the node as updated.
		dispatcher.triggerEvent(new AttributeChangedEvent<CommonNode<T>, Object>(this, attribute,
				oldValue, newValue));
	}

	@Override
	public <E extends Event> void removeNotificationListener(EventType<? extends E> type,
			INotificationListener<E> listener) {
		boolean last;
		synchronized (dispatcher) {
			// Disarmed only on the change from some listeners to none; removing while empty does
			// nothing.
			boolean empty = dispatcher.isEmpty();
			dispatcher.removeNotificationListener(type, listener);
			last = !empty && dispatcher.isEmpty();
		}
		if (last) {
			disarm();
		}
	}

	/**
	 * Sets the icon name, null for that of {@link #basicGetIconName()}.
	 */
	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	/**
	 * Sets the label, null for that of {@link #basicGetLabel()}.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	/**
	 * Drops the child nodes, so that they are created again on the next request.
	 */
	public void unlinkChildren() {
		synchronized (this) {
			// Known nodes stay cached until the next getChildren, so the recreated children reuse
			// them.
			children = null;
		}
	}

	/**
	 * Keeps only the known nodes that are among <code>current</code>.
	 */
	private void forgetOtherNodes(CommonNode[] current) {
		List<CommonNode> keep = new ArrayList<>();
		for (CommonNode node : current) {
			keep.add(node);
		}
		synchronized (knownNodes) {
			knownNodes.values().removeIf(node -> {
				for (CommonNode kept : keep) {
					// By identity, as in NodeKey.
					if (kept == node) {
						return false;
					}
				}
				return true;
			});
		}
	}
}
