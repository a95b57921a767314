/*
 * Gives static access to the ITrustedListManager registered in the ServiceLocator, and falls back
 * to a shared empty manager when the lookup throws ServiceNotFoundException.
 */
package de.obvara.security.tl;

import de.obvara.security.certificate.common.EmptyCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;
import de.obvara.tools.servicelocator.ServiceNotFoundException;

import java.util.Collections;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SingletonProvider
public class TrustedListManager {

	/**
	 * Returns EmptyCertificateProvider.INSTANCE and an empty iterator, so lookups made through it
	 * find nothing instead of failing.
	 */
	private static class EmptyTrustedListManager implements ITrustedListManager {

		@Override
		public ICertificateProvider getCertificateProvider() {
			return EmptyCertificateProvider.INSTANCE;
		}

		@Override
		public Iterator<ITrustedList> lookupTrustedLists() {
			return Collections.<ITrustedList> emptyIterator();
		}

	}

	private static final ITrustedListManager EMPTY_LIST = new EmptyTrustedListManager();

	private final static Logger Log = LoggerFactory.getLogger(TrustedListManager.class);

	public static ITrustedListManager get() {
		try {
			return ServiceLocator.get().get(ITrustedListManager.class);
		} catch (ServiceNotFoundException e) {
			// Nothing is cached, so this warning is logged on every lookup that misses, and a
			// caller that calls get() repeatedly emits one warning per call.
			Log.warn("No Trusted List manager installed, falling back to empty list.");
			return EMPTY_LIST;
		}
	}

}
