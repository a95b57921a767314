package de.obvara.security.app.decryption;

import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Helpers for obtaining {@link IDecryptor}s from call arguments.
 */
public final class DecryptorTools {

	/**
	 * The decryptor given under <code>name</code> in <code>args</code>: the decryptor itself,
	 * or an instance spec that creates one; null if there is none. The decryptor is
	 * authenticated (as {@code SignerTools.getSigner} does for signers); should that fail, it is
	 * disposed and an {@link ObjectCreationException} is thrown.
	 */
	public static IDecryptor getDecryptor(IArgs args, String name) throws ObjectCreationException {
		Object value = args.get(name, null);
		IDecryptor decryptor;
		// A decryptor, or no value at all, is taken as it is; anything else is read as an instance
		// spec.
		if (value == null || value instanceof IDecryptor) {
			decryptor = (IDecryptor) value;
		} else {
			InstanceSpec<IDecryptor> spec = InstanceSpec.get(args, name, IDecryptor.class, null);
			decryptor = spec == null ? null : spec.createInstance();
		}
		// instanceof is false for null, so a missing decryptor returns null without
		// authentication.
		if (decryptor instanceof IAuthenticatedApplication) {
			try {
				((IAuthenticatedApplication) decryptor).authenticate().get();
			} catch (Exception e) {
				// Disposed before throwing, since the caller never receives it to dispose it.
				decryptor.dispose();
				throw ExceptionTools.createTypedFromChain(e, ObjectCreationException.class);
			}
		}
		return decryptor;
	}

	private DecryptorTools() {
	}
}
