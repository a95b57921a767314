/*
 * Builds preferences page factories from extension elements named pagefactory and registers each
 * one in an outlet. The outlet is created in initialize and published through
 * PreferencesPageOutlet, so initialize must run before any element is installed, because outlet is
 * null until then. Creation failures are logged as severe and skipped, and other element names
 * fall through to the inherited handling.
 */
package com.rentatix.claptz.common.preferences;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class PreferencesPageFactoryInstaller extends ExtensionPointHandlerAdapter {
	private static final ILogger Log = PACKAGE.Log;

	/** The extension element. */
	public static final String XE_PAGEFACTORY = "pagefactory"; //$NON-NLS-1$

	/** The extension point ID. */
	public static final String XP_PREFERENCESPAGES = "com.rentatix.claptz.preferences.pagefactories"; //$NON-NLS-1$

	private IPreferencesPageOutlet outlet;

	@Override
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		Object result = null;
		if (XE_PAGEFACTORY.equals(element.getName())) {
			try {
				// The factory is created from the element with the extension's provider and empty
				// arguments. Registering it replaces any factory held under the same id.
				IPreferencesPageFactory factory = ElementTools.createObject(
						element, IPreferencesPageFactory.class, extension.getProvider(),
						Args.create());
				outlet.registerPreferencesPageFactory(factory);
			} catch (ObjectCreationException e) {
				log(Log, Level.SEVERE, //
						extension, element, "error installing extension", e); //$NON-NLS-1$
			}
		} else {
			result = super.basicInstallInsert(extension, element);
		}
		return result;
	}

	@Override
	protected void initialize() {
		super.initialize();
		this.outlet = new StandardPreferencesPageOutlet();
		PreferencesPageOutlet.set(outlet);
	}

}
