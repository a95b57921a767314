/*
 * Handles extension elements named widgetitemfactory by creating the declared class as an
 * IWidgetItemFactory through the extension's provider and registering it with the active
 * WidgetItemOutlet under its id. Creation failures are logged as severe, and the element is still
 * consumed with a null result. Other elements go to the base adapter.
 */
package com.rentatix.claptz.common.widget;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/*
 * Installs the widget item factories declared by extensions and registers
 * them with the active outlet.
 */
public class WidgetItemFactoryInstaller extends ExtensionPointHandlerAdapter {

	public static final String XE_WIDGETITEMFACTORY = "widgetitemfactory"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	@Override
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		if (XE_WIDGETITEMFACTORY.equals(element.getName())) {
			try {
				IWidgetItemFactory widgetitemFactory = ElementTools
						.createObject(element, IWidgetItemFactory.class,
								extension.getProvider(), Args.create());
				// A missing id attribute yields null, which is passed to the outlet unchanged.
				String id = element
						.attributeValue("id", null); //$NON-NLS-1$
				WidgetItemOutlet.get().registerWidgetItemFactory(id,
						widgetitemFactory);
			} catch (ObjectCreationException e) {
				log(Log, Level.SEVERE, extension, element,
						"error installing extension", e); //$NON-NLS-1$
			}
			return null;
		}
		return super.basicInstallInsert(extension, element);
	}

}
