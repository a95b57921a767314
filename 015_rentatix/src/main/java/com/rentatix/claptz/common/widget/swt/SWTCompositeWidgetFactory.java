/*
 * Routes widget creation by definition kind: composite definitions go to basicCreateImplComposite,
 * except those styled "flat", which get no widget of their own (null), and all other definitions
 * go to basicCreateImplPrimitive.
 */
package com.rentatix.claptz.common.widget.swt;

import com.rentatix.claptz.common.widget.WidgetItem;

import org.eclipse.swt.widgets.Widget;

public abstract class SWTCompositeWidgetFactory extends SWTWidgetFactory {

	@Override
	protected Widget basicCreateImpl(WidgetItem widgetItem, Object parentImpl) {
		if (widgetItem.getWidgetDefinition().isComposite()) {
			if (widgetItem.getWidgetDefinition().isStyle("flat")) {
				return null;
			}
			return basicCreateImplComposite(widgetItem, parentImpl);
		} else {
			return basicCreateImplPrimitive(widgetItem, parentImpl);
		}
	}

	protected abstract Widget basicCreateImplComposite(WidgetItem widgetItem, Object parentImpl);

	protected abstract Widget basicCreateImplPrimitive(WidgetItem widgetItem, Object parentImpl);

}
