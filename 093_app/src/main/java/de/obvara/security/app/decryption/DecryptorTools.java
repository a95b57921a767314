package de.obvara.security.app.decryption;

import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Helpers for obtaining {@link IDecryptor}s from call arguments.
 */
public final class DecryptorTools {

	/**
	 * The decryptor given under <code>name</code> in <code>args</code>: the decryptor itself,
	 * or an instance spec that creates one; null if there is none.
	 */
	public static IDecryptor getDecryptor(IArgs args, String name) throws ObjectCreationException {
		Object value = args.get(name, null);
		if (value == null || value instanceof IDecryptor) {
			return (IDecryptor) value;
		}
		InstanceSpec<IDecryptor> spec = InstanceSpec.get(args, name, IDecryptor.class, null);
		return spec == null ? null : spec.createInstance();
	}

	private DecryptorTools() {
	}
}
