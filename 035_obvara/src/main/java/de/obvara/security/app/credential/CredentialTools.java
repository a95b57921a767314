/*
 * Creates ICredentialManager instances from an InstanceSpec, either passed in directly or looked
 * up in args under a given name. A missing spec yields null rather than an error. Any exception,
 * including one from createInstance, is rethrown as an ObjectCreationException built from the
 * exception chain.
 */
package de.obvara.security.app.credential;

import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class CredentialTools {

	public static ICredentialManager getCredentialManager(IArgs args,
			String name) throws ObjectCreationException {
		return getCredentialManager(
				InstanceSpec.get(args, name, ICredentialManager.class, null));
	}

	public static ICredentialManager getCredentialManager(
			InstanceSpec<ICredentialManager> spec)
			throws ObjectCreationException {
		ICredentialManager app = null;
		try {
			if (spec == null) {
				return null;
			}
			app = spec.createInstance();
			return app;
		} catch (Exception e) {
			if (app != null) {
				app.dispose();
			}
			throw ExceptionTools
					.createTypedFromChain(e, ObjectCreationException.class);
		}
	}
}
