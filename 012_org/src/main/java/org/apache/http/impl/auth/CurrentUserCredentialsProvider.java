/*
 * Credential store that, on Windows, answers NTLM HTTP scopes with an empty `NTCredential` and
 * sends every other lookup to the globally configured provider. Calling `removeCredential` for
 * such a scope marks it failed, so later lookups for it go to the fallback. This lasts until
 * `clear()` empties the failed set. Mutating calls are also forwarded to the fallback when it is a
 * store. The failed set is guarded by this instance's monitor, while the fallback calls run
 * outside it.
 */
package org.apache.http.impl.auth;

import de.obvara.tools.authenticate.CredentialProvider;
import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialProvider;
import de.obvara.tools.authenticate.ICredentialScope;
import de.obvara.tools.authenticate.ICredentialStore;
import de.obvara.tools.authenticate.NTCredential;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.http.authenticate.HttpCredentialScope;
import de.obvara.tools.system.SystemTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.HashSet;
import java.util.Set;

public class CurrentUserCredentialsProvider implements ICredentialStore {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Scopes whose current-user NTLM attempt was removed; matching across calls depends on the
	 * scope's equals/hashCode.
	 */
	private final Set<ICredentialScope> failedScopes = new HashSet<ICredentialScope>();

	@Override
	public boolean acceptCredentialScope(ICredentialScope scope) {
		// Acceptance is decided entirely by the fallback provider.
		return CredentialProvider.get().acceptCredentialScope(scope);
	}

	@Override
	public void clear() {
		synchronized (this) {
			failedScopes.clear();
		}
		// The provider is looked up on every call rather than cached, here and in the other
		// methods.
		ICredentialProvider fallbackProvider = CredentialProvider.get();
		if (fallbackProvider instanceof ICredentialStore) {
			((ICredentialStore) fallbackProvider).clear();
		}
	}

	@Override
	public ICredential getCredential(ICredentialScope scope) {
		synchronized (this) {
			if (scope instanceof HttpCredentialScope) {
				HttpCredentialScope httpCredentialScope = (HttpCredentialScope) scope;
				// Case-insensitive, so the upper-cased "NTLM" built by the authenticator matches.
				if ("ntlm".equalsIgnoreCase(httpCredentialScope.getScheme())
						&& (SystemTools.isWindows())) {
					if (!failedScopes.contains(scope)) {
						Log.log(Level.DEBUG, "NTLM authentication use current user credentials");
						// empty credential means: use the logged on user
						return new NTCredential("", Secret.EMPTY, "");
					}
				}
			}
		}
		// Reached for non-HTTP scopes, other schemes, non-Windows systems, or scopes already
		// marked failed.
		Log.log(Level.DEBUG, "get fallback credentials");
		return CredentialProvider.get().getCredential(scope);
	}

	@Override
	public void removeCredential(ICredentialScope scope) {
		synchronized (this) {
			if (scope instanceof HttpCredentialScope) {
				HttpCredentialScope httpCredentialScope = (HttpCredentialScope) scope;
				if ("ntlm".equalsIgnoreCase(httpCredentialScope.getScheme())
						&& (SystemTools.isWindows())) {
					// `add` returns false for a scope already present, so only the first failure
					// is logged.
					if (this.failedScopes.add(scope)) {
						Log.log(Level.DEBUG, "NTLM authentication current user credentials failed");
					}
				}
			}
		}
		ICredentialProvider fallbackProvider = CredentialProvider.get();
		if (fallbackProvider instanceof ICredentialStore) {
			((ICredentialStore) fallbackProvider).removeCredential(scope);
		}
	}

	@Override
	public void setCredential(ICredentialScope scope, ICredential credential) {
		// Nothing is kept locally; with a fallback that is not a store the credential is dropped.
		ICredentialProvider fallbackProvider = CredentialProvider.get();
		if (fallbackProvider instanceof ICredentialStore) {
			((ICredentialStore) fallbackProvider).setCredential(scope, credential);
		}
	}

}
