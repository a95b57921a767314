/*
 * Extension handler that turns each "treenodefactory" element into a factory object and registers
 * it with the active tree model. It uses the providing extension to create the object, with no
 * arguments. Other element names go to the inherited handling.
 */
package com.rentatix.developer.explorer.model;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class TreeNodeFactoryInstaller
		extends ExtensionPointHandlerAdapter {

	private static final ILogger Log = PACKAGE.Log;

	public static final String XP_TREENODEFACTORIES = "com.rentatix.developer.explorer.treenodefactories";

	public static final String XE_TREENODEFACTORY = "treenodefactory";

	private final Object owner;

	public TreeNodeFactoryInstaller() {
		this(null);
	}

	public TreeNodeFactoryInstaller(Object owner) {
		this.owner = owner;
	}

	@Override
	protected Object basicInstallInsert(IExtension extension,
			IElement element) {
		if (XE_TREENODEFACTORY.equals(element.getName())) {
			try {
				ITreeNodeFactory factory = ElementTools
						.createObject(element, ITreeNodeFactory.class,
								extension.getProvider(), Args.create());
				// Registers with whatever model is active at install time. If the active model is
				// replaced later, this factory stays on the old model.
				TreeModel.get().registerTreeNodeFactory(factory);
			} catch (ObjectCreationException e) {
				// A creation failure is logged as severe and the element is still treated as
				// handled.
				log(Log, Level.SEVERE, extension, element,
						"error installing extension", e);
			}
			return null;
		}

		return super.basicInstallInsert(extension, element);
	}

	/**
	 * The owner is only stored and returned.
	 */
	public Object getOwner() {
		return owner;
	}
}
