/*
 * Picks a remote context by asking each registered factory in turn: factories found through the
 * provider lookup at construction come first, then any added later by registerFactory. The first
 * non-null context is returned; if every factory returns null, or none is registered,
 * RemoteException is raised.
 */
package de.obvara.remote.core;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.provider.Providers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StandardRemoteContextFactory implements IRemoteContextFactory {

	private final List<IRemoteContextFactory> factories = new ArrayList<IRemoteContextFactory>();

	public StandardRemoteContextFactory() {
		init();
	}

	@Override
	public IRemoteContext createContext(IArgs args) throws RemoteException {
		for (IRemoteContextFactory factory : factories) {
			// A factory that throws RemoteException ends the search here, so later factories are
			// not tried.
			IRemoteContext context = factory.createContext(args);
			if (context != null) {
				return context;
			}
		}
		throw new RemoteException("no context factory found");
	}

	private void init() {
		Iterator<IRemoteContextFactory> iter = Providers.get().lookupProviders(IRemoteContextFactory.class);
		while (iter.hasNext()) {
			registerFactory(iter.next());
		}
	}

	public void registerFactory(IRemoteContextFactory factory) {
		factories.add(factory);
	}
}
