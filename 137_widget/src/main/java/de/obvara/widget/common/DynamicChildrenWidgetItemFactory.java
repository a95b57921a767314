/*
 * Takes the dynamic child definitions from the item's "children" value.
 */
package de.obvara.widget.common;

import de.obvara.tools.reflect.FieldException;
import de.obvara.widget.model.IWidgetDefinition;
import de.obvara.widget.model.IWidgetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DynamicChildrenWidgetItemFactory extends
		CommonDynamicWidgetItemFactory {
	@Override
	protected List<IWidgetDefinition> getDynamicChildren(
			IWidgetItem widgetItem) {
		try {
			Object tempValue = widgetItem.getValue("children");
			// A List value is copied. Any other value, including null, or a FieldException, yields
			// an empty list, which the base class treats as having no children.
			if (tempValue instanceof List) {
				return new ArrayList<IWidgetDefinition>((List) tempValue);
			}
			return Collections.emptyList();
		} catch (FieldException e) {
			return Collections.emptyList();
		}
	}
}
