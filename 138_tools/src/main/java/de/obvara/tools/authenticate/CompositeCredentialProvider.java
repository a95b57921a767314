package de.obvara.tools.authenticate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The credential store of an application: it keeps the credentials set for scopes and asks the
 * registered providers (e.g. dialogs) for scopes it has nothing for, the latest registered
 * first.
 */
public class CompositeCredentialProvider extends BasicCredentialProvider {

	/**
	 * Copy-on-write, so lookups can iterate while providers are registered or removed.
	 */
	private final List<ICredentialProvider> providers = new CopyOnWriteArrayList<>();

	public CompositeCredentialProvider() {
		super();
	}

	@Override
	public boolean acceptCredentialScope(ICredentialScope scope) {
		// Kept credentials come before any provider. Providers are asked outside this object's
		// lock, so a slow provider does not block lookups of kept credentials.
		if (super.acceptCredentialScope(scope)) {
			return true;
		}
		for (ICredentialProvider provider : providers) {
			if (provider.acceptCredentialScope(scope)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The credential kept for <code>scope</code>, else that of the first registered provider
	 * that accepts the scope; null if none.
	 */
	@Override
	public ICredential getCredential(ICredentialScope scope) {
		ICredential result = super.getCredential(scope);
		if (result != null) {
			return result;
		}
		for (ICredentialProvider provider : providers) {
			if (provider.acceptCredentialScope(scope)) {
				// The first accepting provider answers, even with null; later providers are not
				// asked.
				return provider.getCredential(scope);
			}
		}
		return null;
	}

	/**
	 * Adds <code>provider</code>; it is asked before those registered earlier.
	 */
	public void registerCredentialProvider(ICredentialProvider provider) {
		// Duplicates are ignored, so registering again does not move a provider to the front.
		if (provider != null && !providers.contains(provider)) {
			providers.add(0, provider);
		}
	}

	/**
	 * Removes <code>provider</code>.
	 */
	public void unregisterCredentialProvider(ICredentialProvider provider) {
		providers.remove(provider);
	}
}
