package de.obvara.widget.common;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.ui.toolkit.Toolkit;
import de.obvara.widget.model.IWidgetDefinition;
import de.obvara.widget.model.IWidgetItem;
import de.obvara.widget.model.IWidgetItemFactory;
import de.obvara.widget.model.IWidgetItemVisitor;
import de.obvara.widget.model.WidgetItem;
import de.obvara.widget.model.WidgetItemOutlet;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonWidgetItemFactory implements IWidgetItemFactory {
	static final private Attribute ATTR_CUSTOMIZER = new Attribute("customizer");

	static final private Logger Log = LoggerFactory
			.getLogger(CommonWidgetItemFactory.class);

	/**
	 * The customizer is stored on the item so that later work on the item can reach the customizer
	 * it was built with.
	 */
	static protected IWidgetItemVisitor getCustomizer(WidgetItem widgetItem) {
		return (IWidgetItemVisitor) widgetItem.getAttribute(ATTR_CUSTOMIZER);
	}

	/**
	 * Get the nearest impl object, walking up the parent tree.
	 * 
	 * @param widgetItem
	 * @return The nearest impl object or null.
	 */
	static protected Object getImpl(IWidgetItem widgetItem) {
		// Items without an impl of their own, such as condition groups, defer to their nearest
		// ancestor that has one.
		IWidgetItem tempCurrent = widgetItem;
		Object impl = tempCurrent.getImpl();
		while (impl == null) {
			tempCurrent = tempCurrent.getParent();
			if (tempCurrent == null) {
				return null;
			}
			impl = tempCurrent.getImpl();
		}
		return impl;
	}

	static protected void setCustomizer(WidgetItem widgetItem,
			IWidgetItemVisitor customizer) {
		widgetItem.setAttribute(ATTR_CUSTOMIZER, customizer);
	}

	/**
	 * Set while a definition with the "separator" style and its children are
	 * created by this factory; afterwards only an earlier request stays set.
	 */
	private boolean separatorRequested = false;

	/**
	 * Called at the end of
	 * {@link #createWidgetItem(IWidgetItem, Object, IWidgetDefinition, IWidgetItemVisitor)},
	 * after the impl and the children have been created.
	 * <p>
	 * This is the moment to arm all user commands.
	 * 
	 * @param widgetItem
	 */
	protected void arm(IWidgetItem widgetItem) {
	}

	/**
	 * Create the (widget specific) impl artefact for the given
	 * <code>WidgetItem</code> in the given <code>parentImpl</code>. This method
	 * is called from {@link #createImpl(WidgetItem, Object)}.
	 * <p>
	 * The <code>parentImpl</code> is used as the generic parent for all widget
	 * child nodes, regardless of the fact, if the {@link WidgetItem} to be
	 * created is itself a container.
	 * 
	 * @param widgetItem
	 *            The {@link WidgetItem} describing the impl to be created.
	 * @param parentImpl
	 *            The generic (container) parent impl of the impl to be created.
	 * @return The newly create impl artefact.
	 */
	protected abstract Object basicCreateImpl(WidgetItem widgetItem,
			Object parentImpl);

	/**
	 * Create a new {@link WidgetItem} with its parent.
	 * 
	 * @param parentItem
	 * @param definition
	 * @return The new {@link WidgetItem}
	 */
	protected WidgetItem basicCreateWidgetItem(IWidgetItem parentItem,
			IWidgetDefinition definition) {
		return new WidgetItem(this, definition, parentItem);
	}

	/**
	 * Create the IWidgetItem hierarchy described by <code>children</code>. The
	 * <code>parentImpl</code> is used as the generic parent for all widget
	 * artefacts. It is the responsibility of the corresponding set of factories
	 * to take this artefact into account when needed to create children.
	 * <p>
	 * Children without a type are created by the factory of
	 * <code>widgetItem</code>; children whose factory is not found are skipped.
	 * 
	 * @param widgetItem
	 *            The source node for the now instantiated parent
	 * @param children
	 *            The list of children to create
	 * @param parentImpl
	 *            The generic (not necessary the direct) parent.
	 */
	protected void basicCreateWidgetItemChildren(IWidgetItem widgetItem,
			List<IWidgetDefinition> children, Object parentImpl,
			IWidgetItemVisitor customizer) {
		for (IWidgetDefinition child : children) {
			String type = child.getType();
			IWidgetItemFactory factory;
			if (StringTools.isEmpty(type)) {
				factory = widgetItem.getFactory();
			} else {
				factory = WidgetItemOutlet.get().lookupWidgetItemFactory(type);
			}
			// A child whose type has no registered factory is skipped without notice.
			if (factory == null) {
				continue;
			}
			factory.createWidgetItem(widgetItem, parentImpl, child, customizer);
		}
	}

	/**
	 * Called in case of a widget dispose.
	 * <p>
	 * A subclass may override and do some (abstract) resource management.
	 * 
	 * @param widgetItem
	 *            The {@link WidgetItem} being disposed
	 * @see #createImpl(WidgetItem, Object)
	 */
	protected abstract void basicDisposeImpl(WidgetItem widgetItem);

	/**
	 * Create a native artefact for <code>widgetItem</code>, if it has none
	 * yet. This method is called from
	 * {@link #createWidgetItem(IWidgetItem, Object, IWidgetDefinition, IWidgetItemVisitor)}.
	 * 
	 * @see #basicCreateImpl(WidgetItem, Object) for the responsibility of
	 *      subclasses.
	 * 
	 * @param widgetItem
	 * @param parentImpl
	 *            The generic (not necessary the direct) parent of the new
	 *            native artefact
	 * @return The native artefact for <code>widgetItem</code>
	 */
	protected Object createImpl(WidgetItem widgetItem, Object parentImpl) {
		// An existing impl is reused, so creating an item that is already present does not produce
		// a second native artefact.
		Object impl = widgetItem.getImpl();
		if (impl == null) {
			impl = basicCreateImpl(widgetItem, parentImpl);
			widgetItem.setImpl(impl);
			setWidgetItem(impl, widgetItem);
		}
		return impl;
	}

	/**
	 * Create an {@link WidgetItem} from a given description. If the given node
	 * has an id, then we check for an existing instance and use this one. In
	 * all other cases, a new {@link WidgetItem} is created and the optional
	 * customizer is applied to it.
	 * 
	 * @param parentItem
	 * @param definition
	 * @param customizer
	 * @return The existing or new {@link WidgetItem}
	 */
	protected WidgetItem createWidgetItem(IWidgetItem parentItem,
			IWidgetDefinition definition, IWidgetItemVisitor customizer) {
		WidgetItem widgetItem = null;
		// An id match under the parent reuses the existing item; this is how contributions merge
		// into existing containers. Root items (null parent) are always new.
		if (definition.getId() != null && parentItem != null) {
			widgetItem = (WidgetItem) parentItem.getWidgetItem(definition
					.getId());
		}
		if (widgetItem == null) {
			widgetItem = basicCreateWidgetItem(parentItem, definition);
			// The customizer is applied only to newly built items, never to reused ones.
			if (customizer != null) {
				widgetItem.accept(customizer);
				setCustomizer(widgetItem, customizer);
			}
		}
		return widgetItem;
	}

	/**
	 * Create the IWidgetItem hierarchy described by <code>definition</code>.
	 * The <code>parentImpl</code> is used as the generic parent for all widget
	 * artefacts. It is the responsibility of the corresponding set of factories
	 * to take this artefact into account when needed to create children.
	 * 
	 * @param parentItem
	 *            The parent item in which this contribution should be installed
	 *            Will be null for the root element.
	 * @param parentImpl
	 *            The generic parent impl in which this contribution should be
	 *            installed. Will be null for the root element
	 * @param definition
	 *            The definition this widgetItem is built from.
	 * @param customizer
	 *            An optional customizer
	 * @return The widget item, or null if it is not visible
	 * @see #basicCreateWidgetItem(IWidgetItem, IWidgetDefinition)
	 */
	@Override
	public final IWidgetItem createWidgetItem(IWidgetItem parentItem,
			Object parentImpl, IWidgetDefinition definition,
			IWidgetItemVisitor customizer) {
		WidgetItem widgetItem = createWidgetItem(parentItem, definition,
				customizer);

		// check, if not disabled
		try {
			// An item whose "visible" is explicitly false, or fails to evaluate, is not created;
			// the item object may already be built but null is returned.
			Object visible = widgetItem.getValue("visible");
			if (Boolean.FALSE.equals(visible)) {
				return null;
			}
		} catch (Exception e) {
			Log.warn("error evaluating 'visible' for " + widgetItem, e);
			return null;
		}
		boolean tempSeparatorRequested = definition.isStyle("separator");
		boolean previousSeparatorRequested = isSeparatorRequested();
		try {
			// A "separator" definition sets the flag while it and its children are created; the
			// finally block keeps only an earlier request that nothing has cleared yet.
			setSeparatorRequested(tempSeparatorRequested
					|| isSeparatorRequested());
			// Update propagation stays off while the impl and children are built and is re-enabled
			// in finally even if creation throws.
			widgetItem.disableUpdatePropagation();
			Object impl = createImpl(widgetItem, parentImpl);
			// Items without an impl pass their parent impl down, so children are placed in the
			// nearest real container.
			createWidgetItemChildren(widgetItem, definition,
					impl == null ? parentImpl : impl, customizer);
		} finally {
			setSeparatorRequested(previousSeparatorRequested && isSeparatorRequested());
			widgetItem.enableUpdatePropagation();
		}
		// Arming happens only after successful creation and re-enabled propagation.
		arm(widgetItem);
		return widgetItem;
	}

	/**
	 * Install all children under <code>widgetItem</code> which are described by
	 * <code>widgetDefinition</code>. The <code>parentImpl</code> is used as the
	 * generic parent for all widget artefacts. It is the responsibility of the
	 * corresponding set of factories to take this artefact into account when
	 * needed to create children.
	 * 
	 * @param widgetItem
	 *            The source node for the now instantiated parent
	 * @param widgetDefinition
	 *            The description of the parentImpl
	 * @param parentImpl
	 *            the {@link Object} in which the children of <code>widgetItem</code> must be placed,
	 * @see #basicCreateWidgetItemChildren(IWidgetItem, List, Object, IWidgetItemVisitor)
	 */
	protected void createWidgetItemChildren(IWidgetItem widgetItem,
			IWidgetDefinition widgetDefinition, Object parentImpl,
			IWidgetItemVisitor customizer) {
		List<IWidgetDefinition> children = widgetDefinition.getWidgetDefinitions();
		if (children.isEmpty()) {
			return;
		}
		basicCreateWidgetItemChildren(widgetItem,
				children, parentImpl, customizer);
	}

	/**
	 * Called when the widget item is disposed, before
	 * {@link #basicDisposeImpl(WidgetItem)}.
	 * <p>
	 * This is the moment to disarm all user commands.
	 * 
	 * @param widgetItem
	 */
	protected void disarm(IWidgetItem widgetItem) {

	}

	/**
	 * Triggered when from WidgetItem side a dispose of impl is wanted.
	 * <p>
	 * 
	 * @param widgetItem
	 *            The {@link WidgetItem} requesting the dispose
	 */
	public void fromWidgetItemDispose(WidgetItem widgetItem) {
		// Disarm precedes impl disposal so commands are not bound to a released impl.
		disarm(widgetItem);
		basicDisposeImpl(widgetItem);
	}

	/**
	 * Callback from a {@link WidgetItem} informing about a change in value. The
	 * changes are dispatched into the Widget from the UI thread.
	 */
	public final void fromWidgetItemTriggerChange(
			final WidgetItem widgetItem, final AttributeChangedEvent event) {
		// Change events may come from any thread and are handled synchronously on the UI thread.
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				guiFromWidgetItemTriggerChange(widgetItem, event);
			}
		});
	}

	/**
	 * Get the {@link WidgetItem} currently associated with the impl object.
	 * 
	 * @param impl
	 *            An impl object
	 * @return A {@link WidgetItem} or null
	 */
	protected abstract WidgetItem getWidgetItem(Object impl);

	/**
	 * Callback in the UI thread.
	 * <p>
	 * The event contains information which value in the given
	 * {@link WidgetItem} has changed.
	 * 
	 * @param widgetItem
	 * @param event
	 *            The event containing information about the changed value.
	 */
	protected void guiFromWidgetItemTriggerChange(
			WidgetItem widgetItem, AttributeChangedEvent event) {
		if ("visible".equals(event.getAttribute())) {
			if (widgetItem.isVisible()) {
				showWidget(widgetItem);
			} else {
				hideWidget(widgetItem);
			}
		} else {
			// Attribute changes on hidden items are ignored; nothing is replayed when they become
			// visible.
			if (widgetItem.isVisible()) {
				updateImpl(widgetItem, event);
			}
		}
	}

	protected void hideWidget(WidgetItem widgetItem) {
	}

	/**
	 * Check, if the <code>attribute</code> as the source for <code>event</code>
	 * Change notifications may be aggregated when users specify
	 * <code>null</code> as attribute name.
	 * 
	 * @param event
	 * @param attribute
	 *            The attribute to test for.
	 * @return Aggregate notifications received to describe multiple attributes
	 *         will be matched.
	 */
	protected boolean isAttributeChanged(AttributeChangedEvent event,
			Object attribute) {
		// A null event or a null attribute name counts as a change of every attribute.
		return (event == null) || (event.getAttribute() == null)
				|| event.getAttribute().equals(attribute);
	}

	protected boolean isSeparatorRequested() {
		return separatorRequested;
	}

	protected void setSeparatorRequested(boolean value) {
		separatorRequested = value;
	}

	/**
	 * Store the {@link WidgetItem} to get a reference from the implementation
	 * instance.
	 */
	protected abstract void setWidgetItem(Object impl, WidgetItem widgetItem);

	protected void showWidget(WidgetItem widgetItem) {
	}

	protected void updateImpl(WidgetItem widgetItem, AttributeChangedEvent event) {
	}

}
