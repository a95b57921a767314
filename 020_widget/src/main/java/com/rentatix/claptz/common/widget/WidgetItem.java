/*
 * Represents one node in a tree of widget items, holding a definition, an optional implementation
 * object, a parent and a growable array of children. The constructor adds the node to its parent
 * and hooks a change listener onto the definition's callbacks and properties. Changes from
 * visibility, touch or attribute events all pass through triggerChange and triggerEvent to the
 * factory's fromWidgetItemTriggerChange. They are dropped while the redraw counter holds
 * propagation off or a reentrant update is running. Lookups walk slash-separated paths by
 * definition id; the root also matches by register name, because registered items are added to the
 * root's children too. Commands can be vetoed by dispatcher listeners before the definition's
 * callback runs.
 */
package com.rentatix.claptz.common.widget;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.functor.IFunctorCallFactory;
import de.obvara.tools.reflect.FieldAccessException;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IFieldHandler;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.IMethodHandlerAccessibility;
import de.obvara.tools.reflect.InvokeAccept;
import de.obvara.tools.reflect.InvokeIntercept;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectCreationException;

public class WidgetItem implements IWidgetItem, IFunctorCallFactory {

	/**
	 * Shared zero-length result for getWidgetItems when there are no children, so no array is
	 * allocated.
	 */
	private static final IWidgetItem[] EMPTY = new IWidgetItem[] {};

	private AttributeMap attributes;

	/**
	 * Only the first childrenIndex slots are live; the array grows five slots at a time, and
	 * cleared slots hold null.
	 */
	private IWidgetItem[] children;

	private int childrenIndex = 0;

	private final IWidgetDefinition definition;

	private boolean disposed = false;

	private EventDispatcher dispatcher;

	private final CommonWidgetItemFactory factory;

	/**
	 * The same instance is used by arm and disarm, so removal matches the registration; it
	 * forwards only the attribute key, with null new and old values.
	 */
	private final INotificationListener listenChange = new INotificationListener() {
		public void handleEvent(Event event) {
			Object attribute = ((AttributeChangedEvent) event).getAttribute();
			triggerChange(attribute, null, null);
		}
	};

	private Object impl;

	private final IWidgetItem parent;

	/**
	 * Nesting depth of disableUpdatePropagation calls; propagation is on only while this is zero
	 * or below.
	 */
	private int redraw = 0;

	/**
	 * Reentrancy guard, set during setValue and while the factory handles a change; while set,
	 * setValue writes nothing and triggerEvent drops events.
	 */
	private boolean updateNotify = false;

	private boolean visible = true;

	public WidgetItem(CommonWidgetItemFactory factory,
			IWidgetDefinition definition, IWidgetItem parent) {
		this(factory, definition, parent, null);
	}

	public WidgetItem(CommonWidgetItemFactory factory,
			IWidgetDefinition definition, IWidgetItem parent, Object impl) {
		super();
		this.factory = factory;
		this.parent = parent;
		this.definition = definition;
		this.impl = impl;
		// The parent adds this item to its children, and also to the root's if the definition has
		// a register name, before the change listener is hooked.
		if (parent != null)
			parent.addWidgetItem(this);
		arm();
	}

	@Override
	public synchronized void addNotificationListener(EventType type,
			INotificationListener listener) {
		// Created lazily on the first listener; while it is null, invoke fires no intercept or
		// accept events.
		if (dispatcher == null)
			dispatcher = new EventDispatcher(this);
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void addWidgetItem(IWidgetItem item) {
		// Growth example: after five adds, childrenIndex is 5 and equals the length, so the sixth
		// add allocates 10 slots and copies the first 5.
		if (children == null) {
			children = new IWidgetItem[5];
		} else if (childrenIndex >= children.length) {
			IWidgetItem[] newItems = new IWidgetItem[childrenIndex + 5];
			System.arraycopy(children, 0, newItems, 0, children.length);
			children = newItems;
		}
		children[childrenIndex++] = item;
		// registered items are also known to the root
		IWidgetDefinition wd = item.getWidgetDefinition();
		if (wd == null)
			return;
		if (wd.getRegisterName() == null)
			return;
		// The root keeps registered descendants as direct children, so basicRootGetWidgetItem can
		// find them by register name; when this item is the root, the add above already did it.
		IWidgetItem root = getRoot();
		if (root != this) {
			root.addWidgetItem(item);
		}
	}

	/**
	 * Register the change listener with the definition's callbacks and
	 * properties.
	 */
	protected void arm() {
		if (getWidgetDefinition() == null)
			return;
		IMethodHandler[] callbacks = getWidgetDefinition().getCallbacks();
		if (callbacks != null) {
			for (int i = 0; i < callbacks.length; i++) {
				IMethodHandler mh = callbacks[i];
				if (mh instanceof INotificationSupport) {
					((INotificationSupport) mh).addNotificationListener(
							AttributeChangedEvent.ID, listenChange);
				}
			}
		}
		Object[] props = getWidgetDefinition().getProperties();
		if (props != null) {
			for (int i = 0; i < props.length; i++) {
				Object p = props[i];
				if (p instanceof INotificationSupport) {
					((INotificationSupport) p).addNotificationListener(
							AttributeChangedEvent.ID, listenChange);
				}
			}
		}

	}

	protected synchronized IWidgetItem basicGetWidgetItem(String name) {
		for (int i = 0; i < childrenIndex; i++) {
			IWidgetItem widget = children[i];
			if (name.equals(widget.getWidgetDefinition().getId())) {
				return widget;
			}
		}
		// Only at the root, a failed id match falls back to a register-name search, which also
		// sees registered descendants.
		if (getParent() == null) {
			return basicRootGetWidgetItem(name);
		}
		return null;
	}

	protected synchronized IWidgetItem basicRootGetWidgetItem(String name) {
		for (int i = 0; i < childrenIndex; i++) {
			IWidgetItem widget = children[i];
			if (name.equals(widget.getWidgetDefinition().getRegisterName())) {
				return widget;
			}
		}
		return null;
	}

	@Override
	public IFunctorCall createFunctorCall(IFunctor functor, Object context,
			IArgs args) throws ObjectCreationException {
		// Requires the definition to implement IFunctorCallFactory; otherwise the cast throws
		// ClassCastException.
		return ((IFunctorCallFactory) definition).createFunctorCall(functor,
				context, args);
	}

	@Override
	public void disableUpdatePropagation() {
		// The count rises here before recursing, so the whole subtree is disabled one level
		// deeper.
		redraw++;
		if (children == null)
			return;
		for (int i = 0; i < childrenIndex; i++) {
			children[i].disableUpdatePropagation();
		}
	}

	/**
	 * Remove the change listener from the definition's callbacks and
	 * properties.
	 */
	protected void disarm() {
		if (getWidgetDefinition() == null)
			return;
		IMethodHandler[] callbacks = getWidgetDefinition().getCallbacks();
		if (callbacks != null) {
			for (int i = 0; i < callbacks.length; i++) {
				IMethodHandler mh = callbacks[i];
				if (mh instanceof INotificationSupport) {
					((INotificationSupport) mh).removeNotificationListener(
							AttributeChangedEvent.ID, listenChange);
				}
			}
		}

		Object[] props = getWidgetDefinition().getProperties();
		if (props != null) {
			for (int i = 0; i < props.length; i++) {
				Object p = props[i];
				if (p instanceof INotificationSupport) {
					((INotificationSupport) p).removeNotificationListener(
							AttributeChangedEvent.ID, listenChange);
				}
			}
		}
	}

	@Override
	public void dispose() {
		if (disposed)
			return;
		disarm();
		// Order: remove listeners, tell the factory, then detach from the parent and the root;
		// removeWidgetItem does nothing if the item is absent.
		factory.fromWidgetItemDispose(this);
		if (getParent() != null) {
			getParent().removeWidgetItem(this);
			IWidgetItem root = getRoot();
			if (root != getParent()) {
				root.removeWidgetItem(this);
			}
		}
		// children remove themselves while disposing, so iterate the snapshot
		IWidgetItem[] children = getWidgetItems();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				IWidgetItem theChild = children[i];
				theChild.dispose();
			}
		}
		disposed = true;
	}

	@Override
	public void enableUpdatePropagation() {
		if (children != null) {
			for (int i = 0; i < childrenIndex; i++) {
				children[i].enableUpdatePropagation();
			}
		}
		redraw--;
		// Clamping keeps an extra enable from leaving the count negative; at -1, a later disable
		// would give 0 and propagation would stay on.
		if (redraw < 0) {
			redraw = 0;
		}
	}

	@Override
	public final synchronized Object getAttribute(Object name) {
		if (attributes == null)
			return null;
		return attributes.getAttribute(name);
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

	@Override
	public Object getValue(String fieldName) throws FieldException {
		// A handler in the definition is resolved against this item: a field handler reads from
		// it, a method handler is invoked with no arguments, and its MethodException is wrapped
		// with the field name.
		Object value = getWidgetDefinition().getValue(fieldName);
		if (value instanceof IFieldHandler) {
			return ((IFieldHandler) value).getValue(this);
		} else if (value instanceof IMethodHandler) {
			try {
				return ((IMethodHandler) value).invoke(this, Args.create());
			} catch (MethodException e) {
				throw new FieldAccessException(fieldName, e);
			}
		}
		return value;
	}

	@Override
	public final IWidgetDefinition getWidgetDefinition() {
		return definition;
	}

	@Override
	public IWidgetItem getWidgetItem(String path) {
		// Examples: "a/b" finds child id "a" and resolves "b" inside it; "/x" resolves "x" from
		// the root; "x" searches this item directly.
		int nextPathIndex = path.indexOf('/');
		if (nextPathIndex > 0) {
			IWidgetItem child = basicGetWidgetItem(path.substring(0,
					nextPathIndex));
			if (child != null) {
				return child.getWidgetItem(path.substring(nextPathIndex + 1));
			}
			return null;
		} else if (nextPathIndex == 0) {
			return getRoot().getWidgetItem(path.substring(1));
		} else {
			return basicGetWidgetItem(path);
		}
	}

	@Override
	public IWidgetItem[] getWidgetItems() {
		// Returns a copy so that callers iterating it are unaffected when children remove
		// themselves.
		if (childrenIndex == 0)
			return EMPTY;
		IWidgetItem[] result = new IWidgetItem[childrenIndex];
		System.arraycopy(children, 0, result, 0, childrenIndex);
		return result;
	}

	public Object invoke(String commandName, IArgs args)
			throws MethodException {
		EventDispatcher dispatcher;
		// The dispatcher reference is read under the lock, but events fire outside it, so
		// listeners run without holding this item's monitor.
		synchronized (this) {
			dispatcher = this.dispatcher;
		}
		// check for vetoes
		if (dispatcher != null) {
			InvokeIntercept intercept = new InvokeIntercept(this, commandName,
					args);
			dispatcher.triggerEvent(intercept);
			// A veto returns the intercept's result and skips both the callback and the accept
			// event.
			if (intercept.isVetoed()) {
				return intercept.getResult();
			}
		}
		Object result = null;
		IMethodHandler mh = getWidgetDefinition().getCallback(commandName);
		// With no callback the result stays null, but InvokeAccept is still fired.
		if (mh != null) {
			try {
				result = mh.invoke(this, args);
			} catch (MethodException e) {
				// A cancellation anywhere in the cause chain returns null and fires no accept
				// event.
				if (ExceptionTools.isInChain(e,
						FunctorCancelledException.class)) {
					return null;
				}
				throw e;
			}
		}
		if (dispatcher != null) {
			dispatcher
					.triggerEvent(new InvokeAccept(this, commandName, args,
							result, null));
		}
		return result;
	}

	public boolean isEnabledUpdatePropagation() {
		return redraw <= 0;
	}

	public boolean isInvokeEnabled(String methodId, IArgs args)
			throws MethodException {
		IMethodHandler mh = getWidgetDefinition().getCallback(methodId);
		// A missing callback, or one without accessibility support, counts as enabled.
		if (mh instanceof IMethodHandlerAccessibility) {
			return ((IMethodHandlerAccessibility) mh).isInvokeEnabled(this,
					args);
		}
		return true;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	public final synchronized Object removeAttribute(Object name) {
		if (attributes == null)
			return null;
		return attributes.removeAttribute(name);
	}

	@Override
	public synchronized void removeNotificationListener(EventType type,
			INotificationListener listener) {
		if (dispatcher == null)
			return;
		dispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public void removeWidgetItem(IWidgetItem item) {
		if (children == null)
			return;
		for (int i = 0; i < childrenIndex; i++) {
			if (children[i] == item) {
				// Shifts later children left. Example: with three children, removing index 0
				// copies two entries, then clears slot 2. Only the first identical entry is
				// removed.
				if (i + 1 < childrenIndex) {
					System.arraycopy(children, i + 1, children, i,
							childrenIndex - i - 1);
				}
				children[--childrenIndex] = null;
				return;
			}
		}
	}

	public final synchronized Object setAttribute(Object name, Object value) {
		if (attributes == null) {
			attributes = new AttributeMap();
		}
		return attributes.setAttribute(name, value);
	}

	public void setImpl(Object impl) {
		this.impl = impl;
	}

	@Override
	public Object setValue(String fieldName, Object value)
			throws FieldException {
		// A write made while another setValue or a change propagation is running returns null, so
		// a write that echoes back from a change event is dropped.
		if (updateNotify)
			return null;
		try {
			updateNotify = true;
			Object old = getWidgetDefinition().getValue(fieldName);
			// A field handler stores the value into this item; any other value is stored by the
			// definition itself.
			if (old instanceof IFieldHandler) {
				return ((IFieldHandler) old).setValue(this, value);
			} else {
				return getWidgetDefinition().setValue(fieldName, value);
			}
		} finally {
			updateNotify = false;
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			triggerChange("visible", !visible, visible);
		}
	}

	@Override
	public String toString() {
		if (getWidgetDefinition() == null)
			return "undefined widget";
		// Requires the definition to be a WidgetDefinition, or the cast fails.
		return ((WidgetDefinition) getWidgetDefinition()).getParentPath();
	}

	@Override
	public void touch() {
		// A null attribute marks the whole item as changed.
		triggerChange(null, null, null);
	}

	@Override
	public void touchAll() {
		if (getWidgetDefinition() != null) {
			// Item definitions notify for themselves and stop; all others recurse into their
			// children.
			if (getWidgetDefinition().isItem()) {
				touch();
				return;
			}
		}
		IWidgetItem[] children = getWidgetItems();
		if (children == null)
			return;
		for (int i = 0; i < childrenIndex; i++) {
			children[i].touchAll();
		}
	}

	protected void triggerChange(Object attribute, Object newValue,
			Object oldValue) {
		triggerEvent(new AttributeChangedEvent(this, attribute, newValue,
				oldValue));
	}

	protected void triggerEvent(AttributeChangedEvent event) {
		// The event is dropped when there is no factory, during reentrant notification, or while
		// propagation is disabled; the flag also drops changes raised inside the factory call.
		if ((getFactory() != null) && (!updateNotify)) {
			if (!isEnabledUpdatePropagation())
				return;
			try {
				updateNotify = true;
				factory.fromWidgetItemTriggerChange(this, event);
			} catch (RuntimeException e) {
				// failures while propagating the change are ignored
			} finally {
				updateNotify = false;
			}
		}
	}

}
