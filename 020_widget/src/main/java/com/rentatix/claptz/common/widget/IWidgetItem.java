package com.rentatix.claptz.common.widget;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.reflect.IAccessSupport;
import de.obvara.tools.reflect.IInvocationSupport;
import de.obvara.tools.reflect.IInvocationSupportAccessibility;

public interface IWidgetItem extends IAttributeSupport, INotificationSupport,
		IAccessSupport, IInvocationSupport, IInvocationSupportAccessibility {

	public static final String PROP_VISIBLE = "visible";

	public static final String STYLE_FLAT = "flat";
	public static final String STYLE_SEPARATOR = "separator";
	/**
	 * Combined style value "separator; flat", so one item can carry both styles.
	 */
	public static final String STYLE_SEPARATOR_FLAT = STYLE_SEPARATOR + "; "
			+ STYLE_FLAT;

	public void addWidgetItem(IWidgetItem widgetItem);

	/**
	 * Disable ui propagation for the receiver.
	 * 
	 */
	public void disableUpdatePropagation();

	/**
	 * Dispose of the receiver.
	 * 
	 */
	public void dispose();

	/**
	 * Enable ui propagation for the receiver.
	 * 
	 */
	public void enableUpdatePropagation();

	public IWidgetItemFactory getFactory();

	/**
	 * The toolkit-specific object behind this item, typed as Object so the interface stays toolkit
	 * neutral.
	 */
	public Object getImpl();

	public IWidgetItem getParent();

	public IWidgetDefinition getWidgetDefinition();

	/**
	 * Looks up a child of this item by its id.
	 */
	public IWidgetItem getWidgetItem(String id);

	public IWidgetItem[] getWidgetItems();

	/**
	 * Backed by the property named PROP_VISIBLE.
	 */
	public boolean isVisible();

	public void removeWidgetItem(IWidgetItem widgetItem);

	public void setVisible(boolean visible);

	/**
	 * Synchronize the ui representation of the widgetItem with its
	 * definition. The widgetItem changes its ui state according to its
	 * definition state; the widgetItem state at the ui and the state of the
	 * widgetDefinition should be the same.
	 * 
	 */
	public void touch();

	/**
	 * Synchronize the ui representation of the widgetItem and all its children
	 * with their definitions.
	 * 
	 */
	public void touchAll();
}
