package de.obvara.tools.linkednode;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

/**
 * The common part of linked nodes: label, description, target, folder and listeners.
 */
public abstract class LinkedNode implements ILinkedNode {

	public static final String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$

	public static final String ATTR_NODES = "nodes"; //$NON-NLS-1$

	public static final String ATTR_TARGET = "target"; //$NON-NLS-1$

	private String description;

	/**
	 * Events from this dispatcher carry this node as source.
	 */
	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private String label;

	private ILinkedFolder parent;

	private Object target;

	protected LinkedNode() {
		super();
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void dispose() {
		// The parent is read once, because removeNode sets it to null.
		ILinkedFolder folder = parent;
		if (folder != null) {
			folder.removeNode(this);
		}
	}

	@Override
	public String getDescription() {
		// The field may hold null; callers always get at least an empty string.
		return description == null ? "" : description; //$NON-NLS-1$
	}

	@Override
	public String getIconName() {
		// The icon follows isFolder, so a FileLinkedItem shows a folder only for a directory.
		return isFolder() ? "icons/folder" : "icons/document"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * The label as set (without a default), null if none.
	 */
	String getLabelSet() {
		// The serializer uses this so that defaults, like a file name, are not stored.
		return label;
	}

	@Override
	public ILinkedFolder getParent() {
		return parent;
	}

	@Override
	public Object getTarget() {
		return target;
	}

	@Override
	public Class<?> getTargetType() {
		return target == null ? null : target.getClass();
	}

	@Override
	public String getTip() {
		return target == null ? null : String.valueOf(target);
	}

	@Override
	public boolean isItem() {
		return !isFolder();
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public void setDescription(String description) {
		String old = this.description;
		this.description = description;
		// The event carries the values as set, which may be null, not the empty default.
		triggerChanged(ATTR_DESCRIPTION, old, description);
	}

	@Override
	public void setLabel(String label) {
		String old = this.label;
		this.label = label;
		triggerChanged(ATTR_LABEL, old, label);
	}

	@Override
	public void setParent(ILinkedFolder parent) {
		// This fires no event and doesn't change any folder's list. Folders call it to keep both
		// sides in step.
		this.parent = parent;
	}

	@Override
	public void setTarget(Object target) {
		Object old = this.target;
		this.target = target;
		triggerChanged(ATTR_TARGET, old, target);
	}

	@Override
	public String toString() {
		// getLabel is used so that a subclass default shows.
		return getClass().getSimpleName() + " [label=" + getLabel() + ", target=" + target + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Tells the listeners that <code>attribute</code> changed.
	 */
	protected void triggerChanged(Object attribute, Object oldValue, Object newValue) {
		dispatcher.triggerChanged(attribute, oldValue, newValue);
	}
}
