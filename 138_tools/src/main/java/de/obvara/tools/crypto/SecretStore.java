package de.obvara.tools.crypto;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps secrets (for example PINs) entered by the user for later use in the
 * same session, by key.
 */
public class SecretStore {

	/**
	 * One shared store per class loader, handed out by get(); the protected constructor still lets
	 * subclasses create separate stores.
	 */
	private static final SecretStore ACTIVE = new SecretStore();

	public static SecretStore get() {
		return ACTIVE;
	}

	private final Map<String, Secret> secrets = new HashMap<>();

	protected SecretStore() {
		super();
	}

	/**
	 * Forget all secrets.
	 */
	public synchronized void clear() {
		secrets.clear();
	}

	/**
	 * Forget the secret for {@code key}.
	 * 
	 * @param key
	 */
	public synchronized void clearSecret(String key) {
		secrets.remove(key);
	}

	/**
	 * The secret for {@code key} or null.
	 * 
	 * @param key
	 * @return The secret or null
	 */
	public synchronized Secret getSecret(String key) {
		// A null key always reads as absent.
		if (key == null) {
			return null;
		}
		return secrets.get(key);
	}

	/**
	 * Keep {@code secret} for {@code key}; null forgets it.
	 * 
	 * @param key
	 * @param secret
	 */
	public synchronized void setSecret(String key, Secret secret) {
		// A null secret removes the entry, so the map never holds null values and a null from
		// getSecret always means absent.
		if (secret == null) {
			secrets.remove(key);
		} else {
			secrets.put(key, secret);
		}
	}
}
