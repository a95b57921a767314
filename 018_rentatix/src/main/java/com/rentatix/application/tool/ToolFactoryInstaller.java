/*
 * Installs tool factories declared as extension elements. For each element named toolfactory, it
 * builds an IToolFactory from the element with the extension's provider and registers it with
 * whatever outlet ToolOutlet currently holds. A creation failure is logged as severe and the
 * element still counts as handled, while any other element name is passed on to the superclass.
 */
package com.rentatix.application.tool;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class ToolFactoryInstaller  extends ExtensionPointHandlerAdapter {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Extension element declaring a tool factory.
	 */
	public static final String XE_TOOLFACTORY = "toolfactory"; //$NON-NLS-1$
	
	@Override
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		if (XE_TOOLFACTORY.equals(element.getName())) {
			IToolFactory toolFactory = null;
			try {
				toolFactory = ElementTools.createObject(element, IToolFactory.class, extension.getProvider(),
						Args.create());
				// Registration goes to the outlet active at install time, so an outlet set later
				// does not receive this factory.
				ToolOutlet.get().registerToolFactory(toolFactory);
			} catch (ObjectCreationException e) {
				log(Log, Level.SEVERE, extension, element, "error installing extension", e); //$NON-NLS-1$
			}
			return null;
		}
		// Only elements that are not toolfactory reach the inherited handling.
		return super.basicInstallInsert(extension, element);
	}

}
