package de.obvara.security.environment;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.crypto.SecretStore;

import java.util.HashSet;
import java.util.Set;

/**
 * The security environment of the process: the cache of secrets (PINs, key passwords) entered
 * by the user, by id. The secrets are kept in the {@link SecretStore}; each is marked whether the
 * user asked to keep it beyond the current session.
 */
public class SecurityEnvironment {

	/**
	 * One environment per process; get() always returns this instance, whatever subclasses exist.
	 */
	private static final SecurityEnvironment ACTIVE = new SecurityEnvironment();

	public static SecurityEnvironment get() {
		return ACTIVE;
	}

	/**
	 * Only the persistence mark lives here; the secret itself is in the SecretStore, so both are
	 * updated together under this object's lock.
	 */
	private final Set<String> persistentIds = new HashSet<>();

	protected SecurityEnvironment() {
		super();
	}

	/**
	 * Forget the secret for <code>id</code>.
	 */
	public synchronized void clearSecret(String id) {
		persistentIds.remove(id);
		SecretStore.get().clearSecret(id);
	}

	/**
	 * Forget all secrets.
	 */
	public synchronized void clearSecrets() {
		persistentIds.clear();
		SecretStore.get().clear();
	}

	/**
	 * @return The secret cached for <code>id</code>, null if none.
	 */
	public Secret getSecret(String id) {
		// Not synchronized, as it reads only the SecretStore.
		return SecretStore.get().getSecret(id);
	}

	/**
	 * @return true if a secret for <code>id</code> is cached to be kept beyond the session.
	 */
	public synchronized boolean isSecretCachedPersistent(String id) {
		// An id marked persistent whose secret is gone from the store counts as not cached.
		return persistentIds.contains(id) && getSecret(id) != null;
	}

	/**
	 * @return true if a secret for <code>id</code> is cached for this session only.
	 */
	public synchronized boolean isSecretCachedSession(String id) {
		return !persistentIds.contains(id) && getSecret(id) != null;
	}

	/**
	 * Cache <code>secret</code> for <code>id</code>; <code>persistent</code> tells whether it is
	 * to be kept beyond the session. A null secret forgets it.
	 */
	public synchronized void setSecret(String id, Secret secret, boolean persistent) {
		if (secret == null) {
			clearSecret(id);
			return;
		}
		SecretStore.get().setSecret(id, secret);
		if (persistent) {
			persistentIds.add(id);
		} else {
			// Caching again for the session only drops an earlier persistent mark.
			persistentIds.remove(id);
		}
	}

}
