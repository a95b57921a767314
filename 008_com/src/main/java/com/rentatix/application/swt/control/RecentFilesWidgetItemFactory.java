/*
 * Produces one menu entry per recently used location. It reads the recent-list context and the
 * opener factory id from the widget item's values and hands both to each RecentLocationAction.
 */
package com.rentatix.application.swt.control;

import com.rentatix.claptz.common.widget.CommonDynamicWidgetItemFactory;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.WidgetDefinition;

import de.obvara.app.application.Application;
import de.obvara.tools.locator.LocatorUsage;
import de.obvara.tools.reflect.FieldException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecentFilesWidgetItemFactory extends
		CommonDynamicWidgetItemFactory {

	public RecentFilesWidgetItemFactory() {
		super();
	}

	@Override
	protected IWidgetDefinition[] getDynamicChildren(IWidgetItem widgetItem) {
		try {
			String context = (String) widgetItem
					.getValue("locatorRecentContext");
			String openerFactoryId = (String) widgetItem
					.getValue("openerFactory");
			List recentLocations = LocatorUsage.get().getRecentLocators(
					context);
			// Numbering starts at 1, and RecentLocationAction turns it into the label's & mnemonic
			// prefix.
			int i = 1;
			List<IWidgetDefinition> children = new ArrayList<IWidgetDefinition>();
			for (Iterator iter = recentLocations.iterator(); iter.hasNext();) {
				final String location = (String) iter.next();
				IWidgetDefinition widgetDefinition = WidgetDefinition
						.create(null, new RecentLocationAction(Application
								.get(), location, context, i++, openerFactoryId));
				children.add(widgetDefinition);
			}
			return children.toArray(new IWidgetDefinition[0]);
		} catch (FieldException e) {
			return null;
		}
	}

}
