package com.rentatix.claptz.common.widget;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

abstract public class CommonWidgetItemFactory implements IWidgetItemFactory {

	private final static Attribute ATTR_CUSTOMIZER = new Attribute("customizer");
	private final static ILogger Log = PACKAGE.Log;

	static protected IWidgetItemCustomizer getCustomizer(WidgetItem widgetItem) {
		return (IWidgetItemCustomizer) widgetItem.getAttribute(ATTR_CUSTOMIZER);
	}

	/**
	 * Look up the implementation object in widgetItem or his parents
	 * 
	 * @param widgetItem
	 *            the initial widget item to start with
	 * 
	 * @return The widget items implementation
	 */
	static protected Object getImpl(IWidgetItem widgetItem) {
		// Walks up the parent chain so that items without an implementation, such as conditional
		// or dynamic grouping items, resolve to the nearest ancestor implementation.
		IWidgetItem current = widgetItem;
		Object impl;
		do {
			impl = current.getImpl();
			if (impl != null) {
				return impl;
			}
			current = current.getParent();
			if (current == null) {
				return null;
			}
		} while (true);
	}

	static protected void setCustomizer(WidgetItem widgetItem,
			IWidgetItemCustomizer customizer) {
		widgetItem.setAttribute(ATTR_CUSTOMIZER, customizer);
	}

	private boolean separatorRequested = false;

	/**
	 * All user interface controls have been created, this WidgetItem will now
	 * update after every change
	 * 
	 * @param widgetItem
	 */
	protected void arm(IWidgetItem widgetItem) {
	}

	/**
	 * Basic creation for a Widget of type <code>widgetDefinition</code> into
	 * <code>parent</code>
	 * 
	 * @param widgetItem
	 *            The WidgetItem
	 * @param parentImpl
	 *            The parent implementation
	 * 
	 * @return The created new Implementation object
	 */
	abstract protected Object basicCreateImpl(WidgetItem widgetItem,
			Object parentImpl);

	/**
	 * Create a new WidgetItem under parent
	 * 
	 * @param parent
	 * @param widgetDefinition
	 * @return The new WidgetItem
	 */
	protected WidgetItem basicCreateWidgetItem(IWidgetItem parent,
			IWidgetDefinition widgetDefinition) {
		return new WidgetItem(this, widgetDefinition, parent);
	}

	/**
	 * Create the children for widgetDefinition if this is not a leaf node.
	 * 
	 * @param widgetItem
	 *            The parent WidgetItem
	 * @param widgetDefinitions
	 *            The Widget Definition
	 * @param parentImpl
	 *            The parent implementation object
	 */
	protected void basicCreateWidgetItemChildren(IWidgetItem widgetItem,
			IWidgetDefinition[] widgetDefinitions, Object parentImpl, IWidgetItemCustomizer customizer) {
		// A definition without a type is created by the parent item's factory; a type with no
		// registered factory is skipped without a log entry.
		for (int i = 0; i < widgetDefinitions.length; i++) {
			IWidgetDefinition definition = widgetDefinitions[i];
			String type = definition.getType();
			IWidgetItemFactory factory;
			if (StringTools.isEmpty(type)) {
				factory = widgetItem.getFactory();
			} else {
				factory = WidgetItemOutlet.get().lookupWidgetItemFactory(type);
			}
			if (factory != null) {
				factory.createWidgetItem(widgetItem, parentImpl, definition, customizer);
			}
		}
	}

	/**
	 * Dispose the implementation of widgetItem
	 * 
	 * @param widgetItem
	 *            The named implementation object
	 */
	abstract protected void basicDisposeImpl(WidgetItem widgetItem);

	/**
	 * Create the Implementation for the widget item defined by
	 * <code>widgetItem</code> and <code>parentImpl</code>
	 * 
	 * @param widgetItem
	 *            The Widget Object
	 * @param parentImpl
	 *            The parent Implementation
	 * 
	 * @return The new implementation object
	 */
	protected Object createImpl(WidgetItem widgetItem, Object parentImpl) {
		// An existing implementation is reused, so calling this twice for one item creates only
		// one implementation.
		Object impl = widgetItem.getImpl();
		if (impl == null) {
			impl = basicCreateImpl(widgetItem, parentImpl);
			widgetItem.setImpl(impl);
			// Registers the back reference from implementation to item only for a newly created
			// implementation.
			setWidgetItem(impl, widgetItem);
		}
		return impl;
	}

	/**
	 * Look up the widget item for widgetDefinition under parent, or create a
	 * new one and apply the customizer to it.
	 *
	 * @param parent
	 *            The parent widget item
	 * @param widgetDefinition
	 *            The widget definition the widget item is created from
	 * @param customizer
	 *            The customizer for a newly created widget item (may be null)
	 * 
	 * @return The matching WidgetItem
	 */
	protected WidgetItem createWidgetItem(IWidgetItem parent,
			IWidgetDefinition widgetDefinition, IWidgetItemCustomizer customizer) {
		WidgetItem widgetItem = null;
		// With an id and a parent, an already registered item is reused, and in that case the
		// customizer is not applied again.
		if ((widgetDefinition.getId() != null) && (parent != null)) {
			widgetItem = (WidgetItem) parent.getWidgetItem(widgetDefinition
					.getId());
		}
		if (widgetItem == null) {
			widgetItem = basicCreateWidgetItem(parent, widgetDefinition);
			if (customizer != null) {
				customizer.customizeWidgetItem(widgetItem);
				setCustomizer(widgetItem, customizer);
			}
		}
		return widgetItem;
	}

	/**
	 * Implement IWidgetItemFactory
	 */

	/*
	 * @see
	 * com.rentatix.claptz.common.widget.IWidgetItemFactory#createWidgetItem(com
	 * .cabaret.claptz.common.widget.IWidgetItem, java.lang.Object,
	 * com.rentatix.claptz.common.widget.IWidgetDefinition)
	 */
	final public IWidgetItem createWidgetItem(IWidgetItem parent,
			Object parentImpl, IWidgetDefinition widgetDefinition, IWidgetItemCustomizer customizer) {
		WidgetItem widgetItem = createWidgetItem(parent, widgetDefinition, customizer);
		// an invisible widget item is only registered, no implementation is
		// created for it.
		try {
			// Compared by identity with Boolean.FALSE, so only that exact instance hides the item;
			// a null value or any other object counts as visible.
			if (widgetItem.getValue("visible") == Boolean.FALSE) {
				return null;
			}
		} catch (Exception e) {
			Log.log(Level.WARN, "error evaluating 'visible' for " + widgetItem, new Object[] {e});
			// if visibility can't be evaluated, the widget item is skipped
			return null;
		}
		// A separator request holds while this item and its children are created; afterwards only
		// an earlier request that no item has drawn yet stays.
		boolean separatorCurrentlyRequested = widgetDefinition
				.isStyle("separator");
		boolean separatorPreviouslyRequested = isSeparatorRequested();
		try {
			setSeparatorRequested(separatorCurrentlyRequested
					|| isSeparatorRequested());
			// Propagation stays off while the implementation and children are built and is turned
			// back on in finally even when creation throws.
			widgetItem.disableUpdatePropagation();
			Object impl = createImpl(widgetItem, parentImpl);
			// If this item has no implementation of its own, children are created into the parent
			// implementation instead.
			createWidgetItemChildren(widgetItem, widgetDefinition, impl != null ? impl
					: parentImpl, customizer);
		} finally {
			setSeparatorRequested(separatorPreviouslyRequested && isSeparatorRequested());
			widgetItem.enableUpdatePropagation();
		}
		// Runs only after every child exists, so arm sees the complete subtree.
		arm(widgetItem);
		return widgetItem;
	}

	protected void createWidgetItemChildren(IWidgetItem parent,
			IWidgetDefinition widgetDefinition, Object parentImpl, IWidgetItemCustomizer customizer) {
		IWidgetDefinition[] children = widgetDefinition
				.getWidgetDefinitions();
		// Unlike the dynamic variant, this expects getWidgetDefinitions to return a non-null
		// array.
		if (children.length == 0) {
			return;
		}
		basicCreateWidgetItemChildren(parent, children, parentImpl, customizer);
	}

	/**
	 * Counterpart of arm, called before the implementation for widgetItem is
	 * disposed
	 * 
	 * @param widgetItem
	 */
	protected void disarm(IWidgetItem widgetItem) {
	}

	protected void fromWidgetItemDispose(WidgetItem widgetItem) {
		// Disarm comes first so update handling stops before the implementation disappears.
		disarm(widgetItem);
		basicDisposeImpl(widgetItem);
	}

	/**
	 * Forward a change of widgetItem to the user interface thread
	 */
	final protected void fromWidgetItemTriggerChange(
			final WidgetItem widgetItem, final AttributeChangedEvent evt) {
		// The change is handled synchronously on the UI thread, so the caller waits until the
		// update is done.
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				guiFromWidgetItemTriggerChange(widgetItem, evt);
			}
		});
	}

	/**
	 * 
	 * @param impl
	 * @return The widget item implementation for <code>impl</code>
	 */
	abstract protected WidgetItem getWidgetItem(Object impl);

	protected void guiFromWidgetItemTriggerChange(WidgetItem widgetItem,
			AttributeChangedEvent evt) {
		// A visibility change shows or hides the widget; other changes update only visible items
		// and are dropped for hidden ones.
		if ("visible".equals(evt.getAttribute())) {
			if (widgetItem.isVisible()) {
				showWidget(widgetItem);
			} else {
				hideWidget(widgetItem);
			}
		} else {
			if (widgetItem.isVisible()) {
				updateImpl(widgetItem, evt);
			}
		}
	}

	/**
	 * Hide the implementation for widgetItem
	 * 
	 * @param widgetItem
	 */
	protected void hideWidget(WidgetItem widgetItem) {
	}

	/**
	 * Answer true, if evt indicates a change for attribute
	 * 
	 * @param evt
	 * @param attribute
	 * @return true if evt indicates a change for attribute
	 */
	protected boolean isAttributeChanged(AttributeChangedEvent evt,
			Object attribute) {
		// A missing event or attribute counts as a change of every attribute, which forces a full
		// update.
		if (evt == null) {
			return true;
		}
		if (evt.getAttribute() == null) {
			return true;
		}
		return evt.getAttribute().equals(attribute);
	}

	/**
	 * true if widgets should create additional separation lines if they can.
	 * 
	 * @return true if widgets should create additional separation lines if they
	 *         can.
	 */
	protected boolean isSeparatorRequested() {
		return separatorRequested;
	}

	abstract protected void setWidgetItem(Object impl, WidgetItem widgetItem);

	protected void setSeparatorRequested(boolean separatorRequested) {
		this.separatorRequested = separatorRequested;
	}

	/**
	 * Show the implementation for widgetItem at the position where it is
	 * currently.
	 * 
	 * @param widgetItem
	 */
	protected void showWidget(WidgetItem widgetItem) {
	}

	/**
	 * Update the implementation presentation of <code>widgetItem</code>
	 * according to the changed attribute of <code>evt</code>
	 * 
	 * @param widgetItem
	 *            The calling object
	 * @param evt
	 */
	protected void updateImpl(WidgetItem widgetItem, AttributeChangedEvent evt) {
	}

}
