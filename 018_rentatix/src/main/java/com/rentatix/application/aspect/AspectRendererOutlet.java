/*
 * Registry that chooses how content is rendered. A replaceable static instance is shared through
 * get and set, and a replaceable static default factory, initially the text factory, is the
 * fallback. Every lookup first installs the factories declared under the extension point: each
 * rendererfactory element is instantiated and added to a set. Then the first factory whose
 * supports accepts the object wins.
 */
package com.rentatix.application.aspect;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class AspectRendererOutlet {
	public static final String XE_RENDERERFACTORY = "rendererfactory";

	/**
	 * One instance for the whole process; set replaces it for every later caller of get.
	 */
	private static AspectRendererOutlet ACTIVE = new AspectRendererOutlet();

	private static AspectRendererFactory DEFAULT_FACTORY = new TextAspectRendererFactory();
	public static final String XP_RENDERERFACTORIES = "com.rentatix.aspect.rendererfactories";
	private static final ILogger Log = PACKAGE.Log;

	public static AspectRendererOutlet get() {
		return ACTIVE;
	}

	public static AspectRendererFactory getDefaultFactory() {
		return DEFAULT_FACTORY;
	}

	public static void set(AspectRendererOutlet active) {
		ACTIVE = active;
	}

	public static void setDefaultFactory(AspectRendererFactory default1) {
		DEFAULT_FACTORY = default1;
	}

	/**
	 * Handler given to installExtensions; elements not named rendererfactory go to the adapter's
	 * default handling.
	 */
	private IExtensionPointHandler installer = new ExtensionPointHandlerAdapter() {

		protected Object basicInstallInsert(IExtension extension,
				IElement configurationElement) {
			if (XE_RENDERERFACTORY.equals(configurationElement.getName())) {
				try {
					AspectRendererFactory factory = ElementTools
							.createObject(configurationElement,
									AspectRendererFactory.class, extension
											.getProvider(), Args.create());
					registerRendererFactory(factory);
				} catch (ObjectCreationException e) {
					// A creation failure is logged and that element is skipped, so the other
					// extensions still install.
					log(Log, Level.SEVERE, extension, configurationElement,
							"error installing extension", e);
				}

				return null;
			} else {
				return super.basicInstallInsert(extension,
						configurationElement);
			}
		}
	};

	/**
	 * Entries that are equal are kept once, and iteration order is unspecified, so when several
	 * factories support an object, which one the lookup returns is not fixed.
	 */
	private Collection rendererFactories = new HashSet();

	public Collection getRendererFactories() {
		// Returns a copy, so the lookup loop and other callers iterate over a snapshot that
		// registration cannot change.
		return new HashSet(rendererFactories);
	}

	public AspectRendererFactory lookupRendererFactory(Object object) {
		// Runs on every lookup, even for null, before any factory is consulted.
		registerExtensions();
		if (object == null) {
			return DEFAULT_FACTORY;
		}
		for (Iterator it = getRendererFactories().iterator(); it.hasNext();) {
			AspectRendererFactory factory = (AspectRendererFactory) it.next();
			if (factory.supports(object)) {
				return factory;
			}
		}
		// Example: with only the text factory registered, a String matches it, while an exception
		// or other non-String object falls through to this default.
		return DEFAULT_FACTORY;
	}

	protected void registerExtensions() {
		try {
			InstrumentRegistry registry = InstrumentRegistry.get();
			InstrumentTools.installExtensions(registry,
					XP_RENDERERFACTORIES, installer);
		} catch (InstrumentRegistryException e) {
			// A registry failure only logs a warning; the lookup goes on with the factories
			// already registered.
			Log.log(Level.WARN, "error registering extension point '"
					+ XP_RENDERERFACTORIES + "'");
		}
	}

	public void registerRendererFactory(AspectRendererFactory factory) {
		rendererFactories.add(factory);
	}
}
