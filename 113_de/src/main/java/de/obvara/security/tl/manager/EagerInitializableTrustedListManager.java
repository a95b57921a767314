/*
 * Defers building the real trusted-list manager and forwards each ITrustedListManager call to it.
 * Both forwarding methods go through getImpl, which calls ensureInitialized before reading impl.
 * initializeValue builds that manager from the stored configuration element.
 */
package de.obvara.security.tl.manager;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.tl.ITrustedList;
import de.obvara.security.tl.ITrustedListManager;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.concurrent.EagerInitializable;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EagerInitializableTrustedListManager
		extends EagerInitializable<ITrustedListManager>
		implements ITrustedListManager {

	private static final Logger Log = LoggerFactory.getLogger(EagerInitializableTrustedListManager.class);

	private final IElement config;
	private ITrustedListManager impl;

	public EagerInitializableTrustedListManager(IElement config) {
		this.config = config;
	}

	@Override
	public ICertificateProvider getCertificateProvider() {
		return getImpl().getCertificateProvider();
	}

	public ITrustedListManager getImpl() {
		ensureInitialized();
		return impl;
	}

	@Override
	protected ITrustedListManager initializeValue() {
		try {
			Log.trace(this.getClass().getSimpleName() + ": realizing trust manager");
			// This wrapper is passed as context when the configured object is created.
			ITrustedListManager trustedListManager = ElementTools.createObject(config, ITrustedListManager.class, this,
					Args.create());
			impl = trustedListManager;
		} catch (ObjectCreationException e) {
			// If the configured manager cannot be created, the error is logged and a
			// BasicTrustedListManager with no base locator is used instead, so callers still get a
			// manager.
			Log.warn("Error creating trusted list manager: " + e.getMessage(), e);
			// create fallback
			impl = new BasicTrustedListManager();
		}
		return impl;
	}

	protected boolean isEagerInitializable() {
		// Eager initialization follows the environment's preload-certificates setting.
		return ValidationEnvironment.get().isPreloadCertificates();
	}

	protected boolean isInitializationRequired() {
		/*
		 * Always require initialization as the delivering component must not
		 * know when trusted lists are required.
		 * 
		 * @see
		 * de.obvara.tools.concurrent.EagerInitializable#isInitializationRequired()
		 */
		return true;
	}

	@Override
	public Iterator<ITrustedList> lookupTrustedLists() {
		return getImpl().lookupTrustedLists();
	}
}
