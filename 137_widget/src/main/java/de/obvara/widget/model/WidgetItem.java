package de.obvara.widget.model;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.FieldAccessException;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IFieldHandler;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;
import de.obvara.widget.common.CommonWidgetItemFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard widget item: a node in a tree of widget items built from widget definitions by a
 * {@link CommonWidgetItemFactory}, which it tells about changes and its disposal.
 */
public class WidgetItem implements IWidgetItem {

	/**
	 * Shared by all items without children so they allocate nothing; an empty array cannot be
	 * changed by callers.
	 */
	private static final IWidgetItem[] EMPTY = new IWidgetItem[0];

	private AttributeMap attributes;

	private final List<IWidgetItem> children = new ArrayList<>();

	private final IWidgetDefinition definition;

	private boolean disposed = false;

	private final CommonWidgetItemFactory factory;

	private Object impl;

	private final IWidgetItem parent;

	/**
	 * Nesting depth of {@link #disableUpdatePropagation()} calls; changes are not passed on while
	 * it is above zero.
	 */
	private int redraw = 0;

	/**
	 * Set while a change is passed on, so a change fired from inside is not passed on again.
	 */
	private boolean updateNotify = false;

	private boolean visible = true;

	/**
	 * A new item for <code>definition</code> that is added to <code>parent</code>; all may be
	 * null (a plain container, see WidgetTools.createContainer).
	 */
	public WidgetItem(CommonWidgetItemFactory factory, IWidgetDefinition definition, IWidgetItem parent) {
		super();
		this.factory = factory;
		this.definition = definition;
		this.parent = parent;
		// The item is registered with its parent while still being built, so the parent can see it
		// before a subclass constructor has run.
		if (parent != null) {
			parent.addWidgetItem(this);
		}
	}

	@Override
	public Object accept(IWidgetItemVisitor visitor) {
		return visitor.visitWidgetItem(this);
	}

	@Override
	public synchronized void addWidgetItem(IWidgetItem widgetItem) {
		children.add(widgetItem);
	}

	/**
	 * The child <code>name</code>: the one whose definition has this id; the root also finds an
	 * item anywhere below it by the register name of its definition.
	 */
	protected IWidgetItem basicGetWidgetItem(String name) {
		// Works on a copy of the children, so the lock is not held during the search and
		// concurrent adds or removes do not disturb the loop.
		IWidgetItem[] items = getWidgetItems();
		for (IWidgetItem item : items) {
			IWidgetDefinition itemDefinition = item.getWidgetDefinition();
			if ((itemDefinition != null) && name.equals(itemDefinition.getId())) {
				return item;
			}
		}
		// Only the root falls back to the register name, searching the whole tree; a child's own
		// id is matched before anything below it.
		if (getParent() == null) {
			return findRegistered(this, name);
		}
		return null;
	}

	@Override
	public void disableUpdatePropagation() {
		// Counts nesting on this item and every current descendant; each call needs a matching
		// enableUpdatePropagation. Children added later start at zero.
		redraw++;
		for (IWidgetItem child : getWidgetItems()) {
			child.disableUpdatePropagation();
		}
	}

	/**
	 * Disposes the impl (through the factory), removes this item from its parent and disposes the
	 * children.
	 */
	@Override
	public void dispose() {
		// The flag is set before the factory, the parent and the children are told, so a dispose
		// reached again from any of them returns at once.
		if (disposed) {
			return;
		}
		disposed = true;
		if (factory != null) {
			factory.fromWidgetItemDispose(this);
		}
		if (parent != null) {
			parent.removeWidgetItem(this);
		}
		// The copy taken here no longer changes while each child removes itself from this item's
		// list during its own dispose.
		for (IWidgetItem child : getWidgetItems()) {
			child.dispose();
		}
	}

	@Override
	public void enableUpdatePropagation() {
		for (IWidgetItem child : getWidgetItems()) {
			child.enableUpdatePropagation();
		}
		// Never goes below zero, so an unmatched enable cannot cancel a later disable.
		if (redraw > 0) {
			redraw--;
		}
	}

	private IWidgetItem findRegistered(IWidgetItem item, String name) {
		for (IWidgetItem child : item.getWidgetItems()) {
			IWidgetDefinition childDefinition = child.getWidgetDefinition();
			// Depth first: each child's register name is checked before its subtree, and the first
			// match wins.
			if ((childDefinition != null) && name.equals(childDefinition.getRegisterName())) {
				return child;
			}
			IWidgetItem result = findRegistered(child, name);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public synchronized Object getAttribute(Object key) {
		if (attributes == null) {
			return null;
		}
		return attributes.getAttribute(key);
	}

	@Override
	public IWidgetItemFactory getFactory() {
		return factory;
	}

	@Override
	public Object getImpl() {
		return impl;
	}

	@Override
	public IWidgetItem getParent() {
		return parent;
	}

	protected IWidgetItem getRoot() {
		IWidgetItem root = this;
		while (root.getParent() != null) {
			root = root.getParent();
		}
		return root;
	}

	/**
	 * The value <code>name</code> of the definition; a field handler is asked, a method handler
	 * is invoked with this item as receiver.
	 */
	@Override
	public Object getValue(String name) throws FieldException {
		if (definition == null) {
			return null;
		}
		Object value = definition.getValue(name);
		if (value instanceof IFieldHandler) {
			// Handlers get this item as receiver, so one definition can give each of its items its
			// own value.
			return ((IFieldHandler) value).getValue(this);
		}
		if (value instanceof IMethodHandler) {
			try {
				return ((IMethodHandler) value).invoke(this, Args.create());
			} catch (MethodException e) {
				// The failure of the method handler is reported under the name of the value.
				throw new FieldAccessException(name, e);
			}
		}
		return value;
	}

	@Override
	public IWidgetDefinition getWidgetDefinition() {
		return definition;
	}

	/**
	 * The item at <code>path</code>, "/" separated ids; a leading "/" starts at the root.
	 */
	@Override
	public IWidgetItem getWidgetItem(String path) {
		// "a/b" finds child a, then b below it; "/a/b" starts again at the root with "a/b". In
		// "a//b" the rest "/b" also restarts at the root.
		int index = path.indexOf('/');
		if (index == 0) {
			return getRoot().getWidgetItem(path.substring(1));
		}
		if (index < 0) {
			return basicGetWidgetItem(path);
		}
		IWidgetItem child = basicGetWidgetItem(path.substring(0, index));
		if (child == null) {
			return null;
		}
		return child.getWidgetItem(path.substring(index + 1));
	}

	@Override
	public synchronized IWidgetItem[] getWidgetItems() {
		if (children.isEmpty()) {
			return EMPTY;
		}
		// The copy is taken under the lock, so callers can iterate it without holding it.
		return children.toArray(new IWidgetItem[children.size()]);
	}

	/**
	 * Invokes the callback <code>name</code> of the definition with this item as receiver; null
	 * if there is none.
	 */
	@Override
	public Object invoke(String name, IArgs args) throws MethodException {
		if (definition == null) {
			return null;
		}
		IMethodHandler callback = definition.getCallback(name);
		if (callback == null) {
			return null;
		}
		return callback.invoke(this, args);
	}

	public boolean isEnabledUpdatePropagation() {
		return redraw <= 0;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public synchronized Object removeAttribute(Object key) {
		if (attributes == null) {
			return null;
		}
		return attributes.removeAttribute(key);
	}

	@Override
	public synchronized void removeWidgetItem(IWidgetItem widgetItem) {
		children.remove(widgetItem);
	}

	@Override
	public synchronized Object setAttribute(Object key, Object value) {
		// Created on the first set; until then getAttribute and removeAttribute return null.
		if (attributes == null) {
			attributes = new AttributeMap();
		}
		return attributes.setAttribute(key, value);
	}

	public void setImpl(Object impl) {
		this.impl = impl;
	}

	/**
	 * Sets the value <code>name</code> of the definition; a field handler there takes the value
	 * for this item.
	 */
	@Override
	public Object setValue(String name, Object value) throws FieldException {
		// The current value decides: a field handler stored under name takes the new value for
		// this item instead of being replaced by it.
		Object old = definition.getValue(name);
		if (old instanceof IFieldHandler) {
			return ((IFieldHandler) old).setValue(this, value);
		}
		return definition.setValue(name, value);
	}

	/**
	 * Shows or hides the item; the factory is told about the change of "visible".
	 */
	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			// Only reached on a real change, so the old value is the negation of the new one.
			triggerChange("visible", Boolean.valueOf(!visible), Boolean.valueOf(visible)); //$NON-NLS-1$
		}
	}

	@Override
	public String toString() {
		if (definition == null) {
			return "widget item"; //$NON-NLS-1$
		}
		return "item of " + definition; //$NON-NLS-1$
	}

	/**
	 * Tells the factory that all values may have changed.
	 */
	public void touch() {
		// A null attribute stands for "any value".
		triggerChange(null, null, null);
	}

	/**
	 * Tells the factory about the change of <code>attribute</code>, unless update propagation is
	 * disabled or a change is being passed on.
	 */
	protected void triggerChange(Object attribute, Object oldValue, Object newValue) {
		// No event without a factory, inside a running notification (a listener changing this item
		// causes no nested event) or while propagation is disabled; dropped changes are not
		// replayed, touch() can announce them later.
		if ((factory == null) || updateNotify || !isEnabledUpdatePropagation()) {
			return;
		}
		try {
			// Reset in finally so a throwing factory does not leave the item silent for good.
			updateNotify = true;
			factory.fromWidgetItemTriggerChange(this, new AttributeChangedEvent(this, attribute, oldValue, newValue));
		} finally {
			updateNotify = false;
		}
	}
}
