/*
 * Builds trees of widget definitions from infoset elements. createWidgetDefinition picks the
 * parent container from the "parent" attribute. Then basicCreateWidgetDefinition copies the
 * element's attributes, event handlers, the "visible" property and generic properties, and
 * recurses into nested "widget" elements. Each finished definition is recorded in the widgets
 * list, and named ones are registered in the widget registry. The widget registry, action registry
 * and context must be set before definitions are created, because they are read during
 * construction.
 */
package com.rentatix.claptz.common.widget;

import de.obvara.tools.action.ActionProxy;
import de.obvara.tools.action.IAction;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.FunctorMethodHandler;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IAttribute;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.IMessageBundleSupport;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StandardWidgetDefinitionFactory implements
		IWidgetDefinitionFactory, IClassLoaderSupport {
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Resolves the names in "action" attributes of "on" elements; it is read only when such an
	 * element is processed.
	 */
	private IActionRegistry actionRegistry;

	/**
	 * Passed to functor creation, and also consulted for the class loader and message bundle when
	 * it implements the matching interfaces.
	 */
	private Object context;

	private final int index = 0;

	private IMessageBundle messageBundle;

	private final String prefix = "undefined";

	private IWidgetDefinitionContainer widgetRegistry;

	/**
	 * Records every definition created, nested ones included. A child is added before its parent
	 * because the recursion runs before the add; a widget with two children yields child1, child2,
	 * parent.
	 */
	private final List<IWidgetDefinition> widgets = new ArrayList<IWidgetDefinition>();

	protected IWidgetDefinition basicCreateWidgetDefinition(
			IWidgetDefinitionContainer parent, IElement widgetEl)
			throws ObjectCreationException {
		// The id may be null when the attribute is absent; it is passed to the constructor as is.
		String id = widgetEl.attributeValue("id", null);
		WidgetDefinition widgetDefinition = new WidgetDefinition(parent, id);
		widgetDefinition.setFactory(this);
		widgetDefinition.setRegisterName(widgetEl.attributeValue("register",
				null));
		widgetDefinition.setType(widgetEl.attributeValue("type", null));
		widgetDefinition.addStyle(widgetEl.attributeValue("style", null));
		// Boolean.valueOf of a missing attribute gives false, so composite is true only for the
		// text "true" in any letter case.
		widgetDefinition.setComposite(Boolean.valueOf(widgetEl.attributeValue(
				"composite", null)));
		// Label, tip and description are set only when the attribute exists, leaving the
		// definition's own values otherwise.
		IAttribute attribute = widgetEl.attribute("label");
		if (attribute != null) {
			widgetDefinition.setLabel(attribute.getData());
		}
		attribute = widgetEl.attribute("tip");
		if (attribute != null) {
			widgetDefinition.setTip(attribute.getData());
		}
		attribute = widgetEl.attribute("description");
		if (attribute != null) {
			widgetDefinition.setDescription(attribute.getData());
		}
		widgetDefinition.setIconName(widgetEl.attributeValue("icon", null));
		// Each "on" child becomes a handler; a failing handler is logged and skipped rather than
		// aborting the definition.
		for (Iterator i = widgetEl.elementIterator("on"); i.hasNext();) {
			IElement eventEl = (IElement) i.next();
			createEventHandler(widgetDefinition, eventEl);
		}

		IElement visibleEl = widgetEl.element("visible");
		if (visibleEl != null) {
			createProperty(widgetDefinition, visibleEl);
		}
		// Remaining element properties are applied reflectively using the context's class loader;
		// FieldException is wrapped so callers only see ObjectCreationException.
		try {
			ElementTools.setProperties(widgetDefinition, widgetEl,
					getClassLoader());
		} catch (FieldException e) {
			throw new ObjectCreationException(e);
		}
		// Nested widget elements recurse with this definition as their parent container.
		for (Iterator i = widgetEl.elementIterator("widget"); i.hasNext();) {
			basicCreateWidgetDefinition(widgetDefinition, (IElement) i.next());
		}
		widgets.add(widgetDefinition);

		// Nested definitions that have a register name also reach the registry here, since their
		// parent is another definition.
		if ((widgetDefinition.getRegisterName() != null)
				&& (getWidgetRegistry() != parent)) {
			// register explicitly unless the registry is already the parent
			getWidgetRegistry().addWidgetDefinition(widgetDefinition);
		}
		return widgetDefinition;
	}

	/**
	 * Create an event handler for the event element <code>element</code>.
	 * 
	 * @param widgetDefinition
	 * @param element
	 */
	protected void createEventHandler(WidgetDefinition widgetDefinition,
			IElement element) {
		try {
			String eventName = element.attributeValue("event", null);
			// Elements without an event attribute are ignored.
			if (eventName != null) {
				String actionName = element.attributeValue("action", null);
				if (actionName != null) {
					IAction action = getActionRegistry()
							.lookupAction(actionName);
					// An unknown action name is not an error: a proxy bound to the registry stands
					// in for it, and a warning is logged.
					if (action == null) {
						// add a proxy
						Log.log(
								Level.WARN,
								"widget '" + widgetDefinition.getId()
										+ "' action '" + actionName
										+ "' is proxy", new Object[0]);
						action = new ActionProxy(actionName,
								getActionRegistry());
					}
					WidgetDefinition.setSelectCallbackAction(widgetDefinition,
							action);
				} else {
					// Without an action attribute, the element itself is turned into a functor and
					// installed as the callback for the named event.
					IFunctor callback = ElementTools.createFunctor(
							widgetDefinition, element, null, getContext());
					widgetDefinition.setCallback(eventName,
							FunctorMethodHandler.create(callback));
				}
			}
		} catch (ObjectCreationException e) {
			Log.log(Level.WARN, "widget '" + widgetDefinition.getId()
					+ "' error creating functor ", new Object[] { e });
		}
	}

	/**
	 * Create a property in the widget definition from <code>element</code>.
	 * 
	 * @param widgetDefinition
	 * @param element
	 */
	protected void createProperty(WidgetDefinition widgetDefinition,
			IElement element) {
		try {
			String propertyName = element.getName();
			if (propertyName != null) {
				// The property is named after the element, so a "visible" element sets the
				// "visible" value to a method handler wrapping the functor.
				IFunctor callback = ElementTools.createFunctor(
						widgetDefinition, element, null, getContext());
				widgetDefinition.setValue(propertyName,
						FunctorMethodHandler.create(callback));
			}
		} catch (ObjectCreationException e) {
			Log.log(Level.WARN, "widget '" + widgetDefinition.getId()
					+ "' error creating functor ", new Object[] { e });
		}
	}

	@Override
	public IWidgetDefinition createWidgetDefinition(IElement widgetEl)
			throws ObjectCreationException {
		IWidgetDefinitionContainer parent = null;
		String parentName = widgetEl.attributeValue("parent", null);
		// A named parent that cannot be found in the registry is logged, and the registry is used
		// instead, so the definition becomes top-level rather than failing.
		if (!StringTools.isEmpty(parentName)) {
			parent = getWidgetRegistry().getWidgetDefinition(parentName);
			if (parent == null) {
				PACKAGE.Log.log(Level.WARN, "parent '" + parentName
						+ "' not found", new Object[0]);
				parent = getWidgetRegistry();
			}
		} else {
			parent = getWidgetRegistry();
		}
		return basicCreateWidgetDefinition(parent, widgetEl);
	}

	/**
	 * @return the actionRegistry
	 */
	public IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	@Override
	public ClassLoader getClassLoader() {
		// A null or unrelated context falls back to this class's own loader, because instanceof is
		// false for null.
		if (context instanceof IClassLoaderSupport) {
			return ((IClassLoaderSupport) context).getClassLoader();
		}
		return getClass().getClassLoader();
	}

	public Object getContext() {
		return context;
	}

	public IMessageBundle getMessageBundle() {
		return messageBundle;
	}

	public IWidgetDefinitionContainer getWidgetRegistry() {
		return widgetRegistry;
	}

	/**
	 * @return a copy of the widgets
	 */
	public List<IWidgetDefinition> getWidgets() {
		return new ArrayList<IWidgetDefinition>(widgets);
	}

	/**
	 * @param actionRegistry
	 *            the actionRegistry to set
	 */
	public void setActionRegistry(IActionRegistry actionRegistry) {
		this.actionRegistry = actionRegistry;
	}

	public void setContext(Object context) throws ConfigurationException {
		this.context = context;
		// Every call replaces the message bundle. It comes from the context when the context
		// supports one, and otherwise from the bundle looked up for this class.
		if (context instanceof IMessageBundleSupport) {
			setMessageBundle(((IMessageBundleSupport) context)
					.getMessageBundle());
		} else {
			setMessageBundle(MessageTools.getMessageBundle(getClass()));
		}
	}

	public void setMessageBundle(IMessageBundle messageBundle) {
		this.messageBundle = messageBundle;
	}

	public void setWidgetRegistry(IWidgetDefinitionContainer registry) {
		this.widgetRegistry = registry;
	}
}
