/*
 * Keeps the global PoolRegistry in step with pool extension elements. Insert builds a CommonPool
 * from the element and registers it. Update looks up the pool by its id attribute and reconfigures
 * it in place. Delete looks up the pool by id and unregisters it. Only elements named XE_POOL are
 * handled here; every other element goes to the superclass. Failures are logged as SEVERE with the
 * extension and element, and the handler returns null.
 */
package de.obvara.stage.security.device.pool.signature;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.security.device.pool.device.PoolRegistry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Handles card pool insertion into the pool registry.
 */
public class DigestSignerPoolInstaller extends ExtensionPointHandlerAdapter {

	private static final ILogger Log = PACKAGE.Log;

	/** The pool extension element name */
	public static final String XE_POOL = "pool";

	/** Our own extension point for card pool configurations */
	public static final String XP_POOLSIGNING = "de.obvara.security.device.pool.signing";

	@Override
	protected Object basicInstallDelete(IExtension extension, IElement element) {
		// The unregistered pool is returned as the result of the delete.
		if (XE_POOL.equals(element.getName())) {
			// The id comes from the element's id attribute, or null when the attribute is missing.
			String id = element.attributeValue("id", null);
			CommonPool pool = PoolRegistry.get().lookupPool(id);
			PoolRegistry.get().unregisterPool(pool);
			return pool;
		}
		return super.basicInstallDelete(extension, element);
	}

	@Override
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		if (XE_POOL.equals(element.getName())) {
			try {
				// The pool is built from the element using the extension's provider and empty
				// arguments, and it is registered only if creation succeeds.
				CommonPool pool = ElementTools.createObject(element,
						CommonPool.class, extension.getProvider(),
						Args.create());
				PoolRegistry.get().registerPool(pool);
				return pool;
			} catch (ObjectCreationException e) {
				// On a creation or license failure nothing is registered, and control falls
				// through to return null.
				log(Log, Level.SEVERE, extension, element,
						"error creating object", e);
			} catch (LicenseException e) {
				log(Log, Level.SEVERE, extension, element, "license error", e);
			}
			return null;
		}
		return super.basicInstallInsert(extension, element);
	}

	@Override
	protected Object basicInstallUpdate(IExtension extension, IElement element) {
		if (XE_POOL.equals(element.getName())) {
			try {
				String id = element.attributeValue("id", null);
				IElementConfigurable object = PoolRegistry.get().lookupPool(id);
				// An update for an unknown id does not create a pool. It logs the id and returns
				// null.
				if (object == null) {
					String message = "no pool with id " + id;
					log(Log, Level.SEVERE, extension, element, message, null);
					return null;
				} else {
					if (object instanceof IElementConfigurable) {
						object.configure(element);
					}
				}
				return object;
			} catch (Exception e) {
				log(Log, Level.SEVERE, extension, element,
						"error creating pool", e);
			}
			return null;
		}
		return super.basicInstallUpdate(extension, element);
	}

}
