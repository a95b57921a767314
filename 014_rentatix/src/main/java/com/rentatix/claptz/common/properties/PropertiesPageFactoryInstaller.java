/*
 * Installs properties page factories declared as extensions. initialize creates a fresh outlet and
 * publishes it globally; each "pagefactory" element is then instantiated through the extension's
 * provider and registered in that outlet. basicInstallInsert needs initialize to have run first,
 * since outlet is null until then.
 */
package com.rentatix.claptz.common.properties;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * The plugin installer for properties page factories.
 * 
 */
public class PropertiesPageFactoryInstaller extends
		ExtensionPointHandlerAdapter {

	private static final ILogger Log = PACKAGE.Log;

	public static final String XE_PAGEFACTORY = "pagefactory";

	public static final String XP_PROPERTIESPAGES = "com.rentatix.claptz.properties.pagefactories";

	private IPropertiesPageOutlet outlet;

	@Override
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		if (XE_PAGEFACTORY.equals(element.getName())) {
			try {
				IPropertiesPageFactory factory = ElementTools
						.createObject(element, IPropertiesPageFactory.class,
								extension.getProvider(), Args.create());
				// If creation fails, the error is logged as severe and the element is skipped.
				outlet.registerPropertiesPageFactory(factory);
			} catch (ObjectCreationException e) {
				log(Log, Level.SEVERE, extension, element,
						"error installing extension", e);
			}
			// Returns null whether or not creation succeeded, because the factory lives in the
			// outlet.
			return null;
		}
		return super.basicInstallInsert(extension, element);
	}

	@Override
	protected void initialize() {
		super.initialize();
		outlet = new StandardPropertiesPageOutlet();
		// A later initialize replaces this outlet, dropping factories registered in the earlier
		// one.
		PropertiesPageOutlet.set(outlet);
	}
}
