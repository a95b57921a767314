package de.obvara.widget.model;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.reflect.IAccessSupport;
import de.obvara.tools.reflect.IInvocationSupport;

/**
 * A widget built from an {@link IWidgetDefinition}: a node in a tree of items that holds the
 * toolkit specific implementation object (its "impl").
 */
public interface IWidgetItem extends IAttributeSupport, IAccessSupport, IInvocationSupport {

	/**
	 * Let <code>visitor</code> visit this item.
	 * 
	 * @return The result of the visitor
	 */
	public Object accept(IWidgetItemVisitor visitor);

	/**
	 * Adds widgetItem as a child of this item.
	 */
	public void addWidgetItem(IWidgetItem widgetItem);

	/**
	 * Disable ui propagation for the receiver and its children.
	 */
	public void disableUpdatePropagation();

	/**
	 * Dispose of the receiver and its children.
	 */
	public void dispose();

	/**
	 * Enable ui propagation for the receiver and its children.
	 */
	public void enableUpdatePropagation();

	public IWidgetItemFactory getFactory();

	/**
	 * The toolkit-specific object behind this item, typed as Object so the interface stays toolkit
	 * neutral.
	 */
	public Object getImpl();

	public IWidgetItem getParent();

	/**
	 * The definition this item was built from; the item takes its callbacks and values from it.
	 */
	public IWidgetDefinition getWidgetDefinition();

	/**
	 * Looks up a child of this item by a "/" separated path of ids.
	 */
	public IWidgetItem getWidgetItem(String path);

	/**
	 * The children as an array, in child order.
	 */
	public IWidgetItem[] getWidgetItems();

	public boolean isVisible();

	public void removeWidgetItem(IWidgetItem widgetItem);
}
