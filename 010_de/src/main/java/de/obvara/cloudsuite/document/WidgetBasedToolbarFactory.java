/*
 * Builds a Swing toolbar from the widget definition registered under "toolbar". A customizer sets
 * both the "context" and "target" attributes of the built item to the object passed in, and the
 * item's implementation is returned cast to JToolBar. When the build yields no item, the method
 * returns null.
 */
package de.obvara.cloudsuite.document;

import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.IWidgetItemCustomizer;
import com.rentatix.claptz.common.widget.WidgetDefinitionRegistry;
import com.rentatix.claptz.common.widget.WidgetItem;
import com.rentatix.claptz.common.widget.WidgetTools;

import de.obvara.viewer.ui.swing.IToolbarFactory;

import javax.swing.JToolBar;

public class WidgetBasedToolbarFactory implements IToolbarFactory {

	@Override
	public JToolBar createToolbar(final Object context) {
		IWidgetDefinition widgetDefinition = WidgetDefinitionRegistry.get()
				.getWidgetDefinition("toolbar");
		IWidgetItem widgetItem = WidgetTools.build(new WidgetItem(null, null,
				null), null, widgetDefinition, new IWidgetItemCustomizer() {
			public void customizeWidgetItem(IWidgetItem widgetItem) {
				widgetItem.setAttribute("context", context);
				widgetItem.setAttribute("target", context);
			}
		});
		if (widgetItem != null) {
			return (JToolBar) widgetItem.getImpl();
		}
		return null;
	}

}
