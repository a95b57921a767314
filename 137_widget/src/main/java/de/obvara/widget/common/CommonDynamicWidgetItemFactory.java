/*
 * Base for factories that create no impl of their own. Instead of the definition's static child
 * list, it builds children from a list that getDynamicChildren computes from the widget item at
 * creation time.
 */
package de.obvara.widget.common;

import de.obvara.widget.model.IWidgetDefinition;
import de.obvara.widget.model.IWidgetItem;
import de.obvara.widget.model.IWidgetItemVisitor;
import de.obvara.widget.model.WidgetItem;

import java.util.List;

/**
 * A common base class for dynamic children support.
 * 
 */
public abstract class CommonDynamicWidgetItemFactory extends
    CommonWidgetItemFactory {

  public CommonDynamicWidgetItemFactory() {
    super();
  }

  @Override
  protected Object basicCreateImpl(
      WidgetItem widgetItem, Object parentImpl) {
    // Returning null makes CommonWidgetItemFactory.createWidgetItem hand parentImpl on unchanged,
    // so the dynamic children attach to the enclosing impl.
    return null;
  }

  @Override
  protected void basicDisposeImpl(WidgetItem widgetItem) {
  }

  @Override
  protected void createWidgetItemChildren(IWidgetItem widgetItem,
      IWidgetDefinition widgetDefinition, Object parentImpl,
      IWidgetItemVisitor customizer) {
    List<IWidgetDefinition> children = getDynamicChildren(widgetItem);
    if ((children == null) || children.isEmpty()) {
      return;
    }
    // The children are created under this item's parent, so they become its siblings. Untyped
    // children also use the parent's factory.
    basicCreateWidgetItemChildren(widgetItem.getParent(), children,
        parentImpl, customizer);
  }

  protected abstract List<IWidgetDefinition> getDynamicChildren(IWidgetItem widgetItem);

  @Override
  protected WidgetItem getWidgetItem(Object impl) {
    return null;
  }

  @Override
  protected void setWidgetItem(Object impl, WidgetItem widgetItem) {
  }
}
