package com.rentatix.claptz.common.widget;

import de.obvara.tools.action.IAction;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.functor.IFunctorCallFactory;
import de.obvara.tools.infoset.IAttribute;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.IMethodHandlerAccessibility;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The standard widget definition: a node in the tree of widget definitions (menus, tool bars,
 * status bars, shortcuts, ...) with its presentation, styles, callbacks and values. Children are
 * found by their id, the root also finds the definitions registered with it by their register
 * name; a path "a/b/c" walks down from the first segment.
 */
public class WidgetDefinition implements IWidgetDefinition, IFunctorCallFactory,
		IElementConfigurable {

	/**
	 * The callback handler of an {@link IAction}: performs the action, is enabled while the action
	 * is, holds attributes (for example a shortcut bound to it) and tells its listeners when the
	 * state of the action changes.
	 */
	protected static class ActionMethodHandler implements IMethodHandler,
			IMethodHandlerAccessibility, IAttributeSupport, INotificationSupport {

		private final IAction action;

		private final AttributeMap attributes = new AttributeMap();

		private EventDispatcher dispatcher;

		/**
		 * Any change of the action may change enablement, check state and presentation, so it is
		 * passed on as a change of every attribute.
		 */
		private final INotificationListener listenAction = new INotificationListener() {
			@Override
			public void handleEvent(Event event) {
				EventDispatcher current;
				// The dispatcher is read under the lock but the event is fired outside it, so
				// listeners run without the handler's lock and may add or remove listeners.
				synchronized (ActionMethodHandler.this) {
					current = dispatcher;
				}
				if (current != null) {
					// Null name and values stand for a change of every attribute.
					current.triggerEvent(new AttributeChangedEvent(ActionMethodHandler.this,
							null, null, null));
				}
			}
		};

		public ActionMethodHandler(IAction action) {
			super();
			this.action = action;
		}

		@Override
		public synchronized void addNotificationListener(EventType type,
				INotificationListener listener) {
			// The action is listened to only while this handler has listeners; the first listener
			// subscribes to it.
			if (dispatcher == null) {
				dispatcher = new EventDispatcher(this);
				if (action instanceof INotificationSupport) {
					((INotificationSupport) action).addNotificationListener(
							AttributeChangedEvent.ID, listenAction);
				}
			}
			dispatcher.addNotificationListener(type, listener);
		}

		protected IFunctorCall createCall(Object receiver, IArgs args)
				throws ObjectCreationException {
			// A receiver that creates functor calls (a widget definition, for example) builds the
			// call itself; any other receiver gets a plain call on itself.
			if (receiver instanceof IFunctorCallFactory) {
				return ((IFunctorCallFactory) receiver).createFunctorCall(action, receiver, args);
			}
			return new FunctorCall(receiver, args);
		}

		public IAction getAction() {
			return action;
		}

		@Override
		public Object getAttribute(Object key) {
			return attributes.getAttribute(key);
		}

		@Override
		public Object invoke(Object receiver, IArgs args) throws MethodException {
			try {
				return action.perform(createCall(receiver, args));
			} catch (FunctorException e) {
				// Both failures are wrapped with the action id as message; a null id gives "null".
				throw new MethodExecutionException(String.valueOf(action.getId()), e);
			} catch (ObjectCreationException e) {
				throw new MethodExecutionException(String.valueOf(action.getId()), e);
			}
		}

		/**
		 * True if the action is checked for a call from <code>receiver</code>.
		 */
		public boolean isChecked(Object receiver, IArgs args) throws MethodException {
			try {
				// A new call is built for each query, so the answer follows the receiver and
				// arguments of that access.
				return action.isChecked(createCall(receiver, args));
			} catch (ObjectCreationException e) {
				throw new MethodExecutionException(String.valueOf(action.getId()), e);
			}
		}

		@Override
		public boolean isInvokeEnabled(Object receiver, IArgs args) throws MethodException {
			try {
				return action.isEnabled(createCall(receiver, args));
			} catch (ObjectCreationException e) {
				throw new MethodExecutionException(String.valueOf(action.getId()), e);
			}
		}

		@Override
		public Object removeAttribute(Object key) {
			return attributes.removeAttribute(key);
		}

		@Override
		public synchronized void removeNotificationListener(EventType type,
				INotificationListener listener) {
			if (dispatcher == null) {
				return;
			}
			dispatcher.removeNotificationListener(type, listener);
			// When the last listener is gone, the handler stops listening to the action; the next
			// listener subscribes again.
			if (dispatcher.isEmpty()) {
				dispatcher = null;
				if (action instanceof INotificationSupport) {
					((INotificationSupport) action).removeNotificationListener(
							AttributeChangedEvent.ID, listenAction);
				}
			}
		}

		@Override
		public Object setAttribute(Object key, Object value) {
			return attributes.setAttribute(key, value);
		}

		@Override
		public String toString() {
			return "action " + action.getId(); //$NON-NLS-1$
		}
	}

	/**
	 * The name of the callback that is invoked when the widget is selected (menu item, tool item,
	 * button, shortcut).
	 */
	public static final String CALLBACK_SELECT = "select"; //$NON-NLS-1$

	private static IFunctorCallFactory defaultFunctorCallFactory;

	/**
	 * A new definition in <code>parent</code> for <code>action</code>: it shows the presentation
	 * of the action (unless set otherwise), performs the action when selected and is checked
	 * while a check style action is.
	 */
	public static WidgetDefinition create(IWidgetDefinitionContainer parent, IAction action) {
		// The definition takes the id of the action and is added to parent by the constructor.
		WidgetDefinition result = new WidgetDefinition(parent, action.getId());
		setSelectCallbackAction(result, action);
		return result;
	}

	public static IFunctorCallFactory getDefaultFunctorCallFactory() {
		return defaultFunctorCallFactory;
	}

	/**
	 * Sets the factory that creates the calls of the functors of all definitions that have no
	 * factory of their own.
	 */
	public static void setDefaultFunctorCallFactory(IFunctorCallFactory factory) {
		defaultFunctorCallFactory = factory;
	}

	/**
	 * Binds <code>action</code> to the select callback of <code>widgetDefinition</code>, which
	 * then shows the presentation of the action where it has none of its own; a check style
	 * action also makes the definition a check widget whose "checked" value follows the action.
	 */
	public static void setSelectCallbackAction(WidgetDefinition widgetDefinition,
			final IAction action) {
		widgetDefinition.setAction(action);
		final ActionMethodHandler handler = new ActionMethodHandler(action);
		// Replaces any earlier select callback of the definition.
		widgetDefinition.setCallback(CALLBACK_SELECT, handler);
		if (action.isCheckStyle()) {
			widgetDefinition.addStyle("check"); //$NON-NLS-1$
			// Stored as a handler, not as a Boolean, so the "checked" value is read from the
			// action at each access instead of being fixed here.
			widgetDefinition.setValue("checked", new IMethodHandler() { //$NON-NLS-1$
						@Override
						public Object invoke(Object receiver, IArgs args) throws MethodException {
							return Boolean.valueOf(handler.isChecked(receiver, args));
						}
					});
		}
	}

	private IAction action;

	private final Map<String, IMethodHandler> callbacks = new LinkedHashMap<String, IMethodHandler>();

	private final List<IWidgetDefinition> children = new ArrayList<IWidgetDefinition>();

	private boolean composite;

	private Object description;

	private boolean disposed = false;

	private IWidgetDefinitionFactory factory;

	private IFunctorCallFactory functorCallFactory;

	private String iconName;

	private final String id;

	private Object label;

	private final IWidgetDefinitionContainer parent;

	private String registerName;

	private final Set<String> styles = new LinkedHashSet<String>();

	private Object tip;

	private String type;

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/**
	 * A new definition without id in <code>parent</code> (null for a root).
	 */
	public WidgetDefinition(IWidgetDefinitionContainer parent) {
		this(parent, null);
	}

	/**
	 * A new definition <code>id</code> that is added to <code>parent</code> (null for a root). A
	 * root holds the definitions built into a widget (a menu, a tool bar), so it is a composite
	 * unless set otherwise.
	 */
	public WidgetDefinition(IWidgetDefinitionContainer parent, String id) {
		super();
		this.parent = parent;
		this.id = id;
		// Only a root is composite from the start; children become composite through
		// setComposite(true).
		this.composite = parent == null;
		if (parent != null) {
			// The definition is in parent from construction on; dispose() takes it out again.
			parent.addWidgetDefinition(this);
		}
	}

	@Override
	public void addWidgetDefinition(IWidgetDefinition widgetDefinition) {
		synchronized (children) {
			children.add(widgetDefinition);
		}
	}

	/**
	 * Adds the style tags in <code>style</code>, separated by ";" or ","; for example
	 * "flat; separator" adds "flat" and "separator". Null adds nothing.
	 */
	public void addStyle(String style) {
		if (style == null) {
			return;
		}
		// For example "flat;, separator ; " splits into "flat", "", " separator " and " ", which
		// adds "flat" and "separator"; empty tags are skipped, and a tag added twice is kept once,
		// in first order.
		for (String tag : style.split("[;,]")) { //$NON-NLS-1$
			tag = tag.trim();
			if (tag.length() > 0) {
				styles.add(tag);
			}
		}
	}

	/**
	 * Applies the presentation and style attributes of <code>element</code> (label, tip,
	 * description, icon, style, type).
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Attribute data is kept as it comes (it may be a message), so it is resolved to text only
		// when read; absent attributes leave the current values, and styles are added to the
		// existing ones, never replacing them.
		IAttribute attribute = element.attribute("label"); //$NON-NLS-1$
		if (attribute != null) {
			setLabel(attribute.getData());
		}
		attribute = element.attribute("tip"); //$NON-NLS-1$
		if (attribute != null) {
			setTip(attribute.getData());
		}
		attribute = element.attribute("description"); //$NON-NLS-1$
		if (attribute != null) {
			setDescription(attribute.getData());
		}
		String value = element.attributeValue("icon", null); //$NON-NLS-1$
		if (value != null) {
			setIconName(value);
		}
		addStyle(element.attributeValue("style", null)); //$NON-NLS-1$
		value = element.attributeValue("type", null); //$NON-NLS-1$
		if (value != null) {
			setType(value);
		}
	}

	/**
	 * The call uses the factory of this definition, else the default factory, else a plain call
	 * on <code>context</code>.
	 */
	@Override
	public IFunctorCall createFunctorCall(IFunctor functor, Object context, IArgs args)
			throws ObjectCreationException {
		// The definition's own factory wins; the static default is shared by all definitions and
		// read anew at each call.
		IFunctorCallFactory callFactory = functorCallFactory;
		if (callFactory == null) {
			callFactory = defaultFunctorCallFactory;
		}
		if (callFactory != null) {
			return callFactory.createFunctorCall(functor, context, args);
		}
		return new FunctorCall(context, args);
	}

	/**
	 * Removes this definition from its parent and disposes its children.
	 */
	@Override
	public void dispose() {
		if (disposed) {
			return;
		}
		// Set before anything else, so a dispose() that comes back here through the parent or a
		// child returns at once.
		disposed = true;
		if (parent != null) {
			parent.removeWidgetDefinition(this);
		}
		// Walks a copy, since children whose parent is this definition remove themselves from the
		// list while they are disposed.
		for (IWidgetDefinition child : getWidgetDefinitionsDirect()) {
			child.dispose();
		}
	}

	public IAction getAction() {
		return action;
	}

	@Override
	public IMethodHandler getCallback(String name) {
		synchronized (callbacks) {
			return callbacks.get(name);
		}
	}

	@Override
	public IMethodHandler[] getCallbacks() {
		synchronized (callbacks) {
			return callbacks.values().toArray(new IMethodHandler[callbacks.size()]);
		}
	}

	/**
	 * The class loader of the factory, else of the action, else of the parent, else of this
	 * class; icons and classes of the definition are loaded with it.
	 */
	@Override
	public ClassLoader getClassLoader() {
		// A factory that supplies a class loader wins, then the action's class, then the parent,
		// and this class only at the end.
		if (factory instanceof IClassLoaderSupport) {
			return ((IClassLoaderSupport) factory).getClassLoader();
		}
		if (action != null) {
			return action.getClass().getClassLoader();
		}
		if (parent instanceof IWidgetDefinition) {
			return ((IWidgetDefinition) parent).getClassLoader();
		}
		return getClass().getClassLoader();
	}

	@Override
	public String getDescription() {
		// The action is used only while the own value is null; any value that is set, even an
		// empty string, wins.
		if (description == null && action != null) {
			return action.getDescription();
		}
		return toString(description);
	}

	@Override
	public IWidgetDefinitionFactory getFactory() {
		return factory;
	}

	public IFunctorCallFactory getFunctorCallFactory() {
		return functorCallFactory;
	}

	@Override
	public String getIconName() {
		if (iconName == null && action != null) {
			return action.getIconName();
		}
		return iconName;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		if (label == null && action != null) {
			return action.getLabel();
		}
		return toString(label);
	}

	@Override
	public IWidgetDefinitionContainer getParent() {
		return parent;
	}

	/**
	 * The path of this definition: the ids from the root down, separated by "/"; a definition
	 * with a register name starts the path.
	 */
	public String getParentPath() {
		// For a root with child "file" holding "open", the path of "open" is "file/open": the root
		// itself is left out, and a register name restarts the path, so an "open" registered as
		// "main" gives just "main". A null id shows as "null".
		String name = registerName != null ? registerName : String.valueOf(id);
		if (registerName == null && parent instanceof WidgetDefinition
				&& ((WidgetDefinition) parent).getParent() != null) {
			return ((WidgetDefinition) parent).getParentPath() + "/" + name; //$NON-NLS-1$
		}
		return name;
	}

	@Override
	public Object[] getProperties() {
		synchronized (values) {
			return values.values().toArray();
		}
	}

	@Override
	public String getRegisterName() {
		return registerName;
	}

	@Override
	public String getTip() {
		if (tip == null && action != null) {
			return action.getTip();
		}
		return toString(tip);
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public Object getValue(String name) {
		synchronized (values) {
			return values.get(name);
		}
	}

	/**
	 * The definition at <code>path</code>: the first segment is a child id, or at the root also
	 * a register name; a leading "/" starts at the root. Null if there is none.
	 */
	@Override
	public IWidgetDefinition getWidgetDefinition(String path) {
		if (path == null) {
			return null;
		}
		// For example "/file/open" climbs to the root first; "file/open" finds the child "file"
		// here and looks up "open" in it.
		int index = path.indexOf('/');
		if (index == 0) {
			IWidgetDefinitionContainer root = this;
			while (root.getParent() != null) {
				root = root.getParent();
			}
			return root.getWidgetDefinition(path.substring(1));
		}
		String name = index > 0 ? path.substring(0, index) : path;
		IWidgetDefinition child = basicGetWidgetDefinition(name);
		if (child == null || index < 0) {
			return child;
		}
		return child.getWidgetDefinition(path.substring(index + 1));
	}

	protected IWidgetDefinition basicGetWidgetDefinition(String name) {
		IWidgetDefinition[] definitions = getWidgetDefinitionsDirect();
		for (IWidgetDefinition definition : definitions) {
			// Only definitions whose parent is this one match by id; definitions added here from
			// another parent do not.
			if (name.equals(definition.getId()) && definition.getParent() == this) {
				return definition;
			}
		}
		// Register names are searched only at the root and after the ids, so a child id wins over
		// an equal register name.
		if (getParent() == null) {
			for (IWidgetDefinition definition : definitions) {
				if (name.equals(definition.getRegisterName())) {
					return definition;
				}
			}
		}
		return null;
	}

	@Override
	public IWidgetDefinition[] getWidgetDefinitions() {
		return getWidgetDefinitionsDirect();
	}

	/**
	 * The children without any lazy work a subclass adds to {@link #getWidgetDefinitions()}.
	 */
	protected final IWidgetDefinition[] getWidgetDefinitionsDirect() {
		synchronized (children) {
			return children.toArray(new IWidgetDefinition[children.size()]);
		}
	}

	@Override
	public boolean isComposite() {
		return composite;
	}

	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * True if this definition has no children.
	 */
	@Override
	public boolean isEmpty() {
		synchronized (children) {
			return children.isEmpty();
		}
	}

	/**
	 * True for a single item (no composite), or a definition with the style "item".
	 */
	@Override
	public boolean isItem() {
		// A composite counts as an item only with the style "item".
		return !composite || isStyle("item"); //$NON-NLS-1$
	}

	@Override
	public boolean isStyle(String tag) {
		return styles.contains(tag);
	}

	@Override
	public void removeWidgetDefinition(IWidgetDefinition widgetDefinition) {
		synchronized (children) {
			children.remove(widgetDefinition);
		}
	}

	protected void setAction(IAction action) {
		this.action = action;
	}

	/**
	 * Sets the callback <code>name</code> (null removes it).
	 */
	public void setCallback(String name, IMethodHandler handler) {
		synchronized (callbacks) {
			// Null removes the callback, so a stored callback is never null.
			if (handler == null) {
				callbacks.remove(name);
			} else {
				callbacks.put(name, handler);
			}
		}
	}

	public void setComposite(boolean composite) {
		this.composite = composite;
	}

	/**
	 * Sets the description, a string or an {@link IMessage}.
	 */
	public void setDescription(Object description) {
		this.description = description;
	}

	public void setFactory(IWidgetDefinitionFactory factory) {
		this.factory = factory;
	}

	/**
	 * Sets the factory for the functor calls of this definition (null for the default one).
	 */
	public void setFunctorCallFactory(IFunctorCallFactory functorCallFactory) {
		this.functorCallFactory = functorCallFactory;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	/**
	 * Sets the label, a string or an {@link IMessage}.
	 */
	public void setLabel(Object label) {
		this.label = label;
	}

	public void setRegisterName(String registerName) {
		this.registerName = registerName;
	}

	/**
	 * Sets the tip, a string or an {@link IMessage}.
	 */
	public void setTip(Object tip) {
		this.tip = tip;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Sets the value <code>name</code>; a value that is a field or method handler is evaluated by
	 * the widget items for each access.
	 */
	@Override
	public Object setValue(String name, Object value) {
		synchronized (values) {
			if (value == null) {
				// Null removes the value, so a stored value is never null and a null from getValue
				// means none is set; the previous value is returned.
				return values.remove(name);
			}
			return values.put(name, value);
		}
	}

	@Override
	public String toString() {
		// Uses the path, so ids and register names show in the text.
		return "widget " + getParentPath(); //$NON-NLS-1$
	}

	private static String toString(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof IMessage) {
			// A message is resolved each time it is read, not when it is set.
			return ((IMessage) value).getString();
		}
		return String.valueOf(value);
	}
}
